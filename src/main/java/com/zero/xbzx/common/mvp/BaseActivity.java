package com.zero.xbzx.common.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zero.xbzx.common.mvp.base.ViewDelegate;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.mvp.presenter.PresenterActivity;

/**
 * An Activity with a view delegate and a data binder. In onCreate it makes the delegate from
 * {@link #getViewDelegateClass()}, inflates its layout as the content view, gets the binder from
 * {@link #getDataBinder()}, attaches the delegate to it and calls {@link #bindEventListener()}.
 * An Activity that names no delegate class sets its content view itself.
 */
public class BaseActivity<V extends ViewDelegate, B extends DataBinder<?, ?>> extends PresenterActivity {
    public V mViewDelegate;
    public B mBinder;

    /** The view delegate's class, or null for none. */
    protected Class<V> getViewDelegateClass() {
        return null;
    }

    /** The data binder, or null for none. */
    protected B getDataBinder() {
        return null;
    }

    /** Sets the delegate's listeners; called once the delegate and the binder are made. */
    protected void bindEventListener() {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<V> delegateClass = getViewDelegateClass();
        if (delegateClass != null) {
            try {
                mViewDelegate = delegateClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create " + delegateClass.getName(), e);
            }
            mViewDelegate.create(this, getLayoutInflater(), null, savedInstanceState);
            setContentView(mViewDelegate.getRootView());
        }
        mBinder = getDataBinder();
        if (mBinder != null && mViewDelegate != null) {
            ((DataBinder<Object, ?>) mBinder).attachView(mViewDelegate);
        }
        if (mViewDelegate != null) {
            bindEventListener();
        }
    }

    @Override
    protected void onDestroy() {
        if (mBinder != null) {
            mBinder.detachView();
        }
        if (mViewDelegate != null) {
            mViewDelegate.destroy();
        }
        super.onDestroy();
    }
}
