package com.zero.xbzx.common.mvp;

import android.os.Build;

import com.zero.xbzx.common.mvp.base.ViewDelegate;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.download.StatusBarHelper;

/** The app's screens: a {@link BaseActivity} that also sets the status bar's look. */
public class AppBaseActivity<V extends ViewDelegate, B extends DataBinder<?, ?>> extends BaseActivity<V, B> {

    /**
     * Dark status-bar text and icons for a light page ({@code dark} true), light ones for a dark
     * page (API 23 and later; older systems keep their own).
     */
    public void changeStatusBarTextImgColor(boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        StatusBarHelper.setStatusBarMode(this, dark);
    }
}
