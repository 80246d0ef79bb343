package com.zero.xbzx.common.mvp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view side of a screen. The Activity or Fragment (the host) makes it from its class, lets it
 * inflate its layout with {@link #create} and shows {@link #getRootView()}.
 */
public interface ViewDelegate {
    void create(Object host, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    View getRootView();

    /** The host's view is gone. */
    void destroy();
}
