package com.zero.xbzx.common.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zero.xbzx.common.mvp.base.ViewDelegate;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.util.IntentUtils;

/**
 * A Fragment with a view delegate and a data binder. Each time its view is made it creates the
 * delegate from {@link #getViewClass()}, inflates its layout, gets the binder from
 * {@link #createPresenter()} and attaches the delegate to it; once the view exists it calls
 * {@link #bindEventListener()} and {@link #initData()}, unless its Activity is already finishing (the view
 * is not set up then). When the view goes away the binder is detached (its calls still running are
 * dropped).
 */
public class AppBaseFragment<V extends ViewDelegate, P extends DataBinder<?, ?>> extends Fragment {
    public V viewDelegate;
    public P presenter;
    private boolean viewCreated;

    /** The view delegate's class, or null for a Fragment that makes its view itself. */
    protected Class<V> getViewClass() {
        return null;
    }

    /** The data binder, or null for none. */
    protected P createPresenter() {
        return null;
    }

    /** Sets the delegate's listeners. */
    protected void bindEventListener() {
    }

    /** Starts loading; called after {@link #bindEventListener()} each time the view is made. */
    protected void initData() {
    }

    /** Whether the view exists (between onViewCreated and onDestroyView). */
    public boolean isViewCreated() {
        return viewCreated;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Class<V> viewClass = getViewClass();
        if (viewClass == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        try {
            viewDelegate = viewClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + viewClass.getName(), e);
        }
        viewDelegate.create(this, inflater, container, savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            ((DataBinder<Object, ?>) presenter).attachView(viewDelegate);
        }
        return viewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        if (IntentUtils.isActivityInvalid(this)) return;
        bindEventListener();
        initData();
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        if (presenter != null) {
            presenter.detachView();
        }
        if (viewDelegate != null) {
            viewDelegate.destroy();
        }
        super.onDestroyView();
    }
}
