package com.zero.xbzx.common.mvp.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** A view delegate shown by an Activity: {@link #getActivity()} (and {@link #activity}) is that Activity. */
public abstract class BasePresenter2<A extends Activity> extends BaseMvpView {
    /** The Activity that shows this view, set when the view is created. */
    protected A activity;

    @Override
    public void create(Object host, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.create(host, inflater, container, savedInstanceState);
        activity = host instanceof Activity ? getActivity() : null;
    }

    @SuppressWarnings("unchecked")
    public A getActivity() {
        return (A) getHost();
    }
}
