package com.zero.xbzx.common.mvp.base;

import android.app.Activity;

/** A view delegate shown by an Activity: {@link #getActivity()} is that Activity. */
public abstract class BasePresenter2<A extends Activity> extends BaseMvpView {
    @SuppressWarnings("unchecked")
    public A getActivity() {
        return (A) getHost();
    }
}
