package com.zero.xbzx.common.mvp.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zero.xbzx.common.utils.DensityUtils;
import com.zero.xbzx.common.utils.LoadingUtils;


/**
 * Base of the view delegates: inflates {@link #getLayoutId()}, finds views in it (cached by id),
 * sets click listeners, and shows toasts and the loading dialog.
 */
public abstract class BaseMvpView implements ViewDelegate {
    private final SparseArray<View> views = new SparseArray<>();
    private Object host;
    private Dialog loadingDialog;
    private View rootView;

    protected abstract int getLayoutId();

    @Override
    public void create(Object host, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.host = host;
        views.clear();
        rootView = inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /** The Activity or Fragment that shows this view. */
    protected Object getHost() {
        return host;
    }

    public Context getContext() {
        return rootView == null ? null : rootView.getContext();
    }

    /** The view with {@code id} in the layout (looked up once, then cached). */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = views.get(id);
        if (view == null && rootView != null) {
            view = rootView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }

    public <T extends View> T findView(int id) {
        return get(id);
    }

    public <T extends View> T findViewById(int id) {
        return get(id);
    }

    /** Sets {@code listener} on each of the views {@code ids}. */
    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = get(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void showToast(String message) {
        Context context = getContext();
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A longer toast. */
    public void showMessage(String message) {
        Context context = getContext();
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /** Ends the loading state and shows the failure. */
    public void showError(String message) {
        hideLoading();
        showToast(message);
    }

    public void showLoading() {
        showLoading(null);
    }

    /** A modal spinner (with {@code message} under it when given) until {@link #hideLoading()}. */
    public void showLoading(String message) {
        Context context = getContext();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        hideLoading();
        // corners half the box's 20dp padding
        float cornerRadius = DensityUtils.dp2px(context, 20f) / 2f;
        loadingDialog = LoadingUtils.showDialog((Activity) context, message, cornerRadius);
    }

    public void hideLoading() {
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        LoadingUtils.dismissSafely(dialog);
    }

    @Override
    public void destroy() {
        hideLoading();
        views.clear();
    }
}
