package com.zero.xbzx.common.mvp.databind;

/** Receives what a request emitted (see {@link BasePresenter#request}). */
public interface SuccessCallback<T> {
    void onSuccess(T t);
}
