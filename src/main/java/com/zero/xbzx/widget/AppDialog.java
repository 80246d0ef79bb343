package com.zero.xbzx.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.zero.xbzx.util.IntentUtils;

/**
 * The app's dialog base: a Dialog with a theme that neither shows nor dismisses once its Activity is finishing
 * or destroyed (where the window manager would throw).
 */
public class AppDialog extends Dialog {
    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        if (!isHostGone()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing() && !isHostGone()) {
            super.dismiss();
        }
    }

    private boolean isHostGone() {
        Activity activity = IntentUtils.findActivity(getContext());
        // a dialog on a context with no Activity has no host to lose
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }
}
