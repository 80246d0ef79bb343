package com.zero.xbzx.common.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zero.xbzx.common.activity.ActivityStack

/** One modal loading dialog (spinner and optional text) over the current Activity. */
object LoadingUtils {
    private var dialog: Dialog? = null

    @JvmStatic
    @JvmOverloads
    fun show(message: String? = null) {
        val activity: Activity = ActivityStack.getInstance().currentActivity() ?: return
        if (activity.isFinishing) return
        dismiss()
        dialog = showDialog(activity, message, DensityUtils.dp2px(activity, 8f).toFloat())
    }

    /**
     * Builds and shows a modal loading dialog over [activity]: a spinner, [message] under it when
     * given, on a dark box padded 20dp with [cornerRadius] px corners.
     */
    @JvmStatic
    fun showDialog(activity: Activity, message: String?, cornerRadius: Float): Dialog {
        val pad = DensityUtils.dp2px(activity, 20f)
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                this.cornerRadius = cornerRadius
            }
            addView(ProgressBar(activity))
            if (!message.isNullOrEmpty()) {
                addView(TextView(activity).apply {
                    text = message
                    setTextColor(Color.WHITE)
                    setPadding(0, pad / 2, 0, 0)
                })
            }
        }
        return Dialog(activity).apply {
            setContentView(box)
            setCancelable(false)
            window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    @JvmStatic
    fun dismiss() {
        val d = dialog ?: return
        dialog = null
        dismissSafely(d)
    }

    /** Dismisses [d] when it is showing; a window already gone with its Activity is ignored. */
    @JvmStatic
    fun dismissSafely(d: Dialog?) {
        if (d == null) return
        try {
            if (d.isShowing) d.dismiss()
        } catch (e: IllegalArgumentException) {
            // its window was already gone with its Activity
        }
    }
}
