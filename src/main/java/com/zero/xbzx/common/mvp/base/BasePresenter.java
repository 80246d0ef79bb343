package com.zero.xbzx.common.mvp.base;

import androidx.fragment.app.Fragment;

/** A view delegate shown by a Fragment: {@link #getFragment()} is that Fragment. */
public abstract class BasePresenter<F extends Fragment> extends BaseMvpView {
    @SuppressWarnings("unchecked")
    public F getFragment() {
        return (F) getHost();
    }
}
