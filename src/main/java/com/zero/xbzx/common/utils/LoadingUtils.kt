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
        val pad = DensityUtils.dp2px(activity, 20f)
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = DensityUtils.dp2px(activity, 8f).toFloat()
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
        dialog = Dialog(activity).apply {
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
        try {
            if (d.isShowing) d.dismiss()
        } catch (e: IllegalArgumentException) {
            // its window was already gone with its Activity
        }
    }
}
