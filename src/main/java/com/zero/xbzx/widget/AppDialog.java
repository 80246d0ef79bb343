package com.zero.xbzx.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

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
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
