package com.zero.xbzx.common.mvp.databind;

/**
 * The data side of a screen: it loads data through its API and hands it to the view it is
 * attached to. The Activity or Fragment attaches its view delegate after creating it, and
 * detaches it when the view goes away.
 *
 * @param <V>   the view delegate it drives
 * @param <Api> the server API it calls
 */
public interface DataBinder<V, Api> {
    void attachView(V view);

    void detachView();
}
