/*
 * Builds a centred alert in code around a wrapped Dialog and shows it from the constructor, so a
 * caller already has a visible dialog before any setter runs. The constructor puts a white rounded
 * card (title, message, divider, two-button row) into the window. Setters then change those
 * TextViews in place. Both buttons dismiss until setOnOKListener or setOnCancelListener replaces
 * their listener; after that, dismissing is up to the new listener.
 */
package com.zero.xbzx.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.util.IntentUtils

/**
 * An alert that shows as soon as it is created: title, message, a cancel and a confirm button. Setters update
 * it in place; the buttons call their listeners (which dismiss it when they want). [themeResId] > 0 styles the
 * window, otherwise the default dialog theme is used. Built in code.
 */
class CommonAlertDialog(context: Context, themeResId: Int) {
    /**
     * A themeResId of 0 or -1 falls back to the platform default dialog theme.
     */
    private val dialog: Dialog = if (themeResId > 0) Dialog(context, themeResId) else Dialog(context)
    /**
     * These initializers run in declaration order after dialog, so init and dp() can already use
     * dialog.context.
     */
    private val titleView = text(context, 17f, "#333333")
    private val messageView = text(context, 15f, "#666666")
    private val cancelView = text(context, 16f, "#999999")
    private val confirmView = text(context, 16f, "#3F8CFF")

    init {
        val buttons = LinearLayout(context).apply {
            // Width 0 with weight 1 on both buttons splits the row into equal halves around the 1
            // px divider.
            addView(cancelView, LinearLayout.LayoutParams(0, dp(48), 1f))
            addView(View(context).apply { setBackgroundColor(Color.parseColor("#EEEEEE")) }, LinearLayout.LayoutParams(1, -1))
            addView(confirmView, LinearLayout.LayoutParams(0, dp(48), 1f))
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The window background is made transparent below, so these 10 dp corners show instead
            // of the theme's rectangle.
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = dp(10).toFloat() }
            addView(titleView, LinearLayout.LayoutParams(-1, -2).apply { setMargins(dp(16), dp(20), dp(16), 0) })
            addView(messageView, LinearLayout.LayoutParams(-1, -2).apply { setMargins(dp(16), dp(12), dp(16), dp(20)) })
            addView(View(context).apply { setBackgroundColor(Color.parseColor("#EEEEEE")) }, LinearLayout.LayoutParams(-1, 1))
            addView(buttons, LinearLayout.LayoutParams(-1, -2))
        }
        cancelView.text = "取消"
        confirmView.text = "确定"
        cancelView.setOnClickListener { dialog.dismiss() }
        confirmView.setOnClickListener { dialog.dismiss() }
        // Must come before setContentView; Android refuses window features once content has been
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Uses 80% of the screen width, e.g. 1080 px gives 864 px; the height wraps the
            // content.
            it.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), -2)
        }
        dialog.show()
    }

    /** The title text; an empty one hides the title. */
    fun setTile(title: CharSequence?) = setText(titleView, title)

    /** The title from a string resource; -1 (or 0) hides the title. */
    fun setTile(titleRes: Int) = setText(titleView, if (titleRes > 0) dialog.context.getText(titleRes) else null)

    fun setMessage(message: CharSequence?) = setText(messageView, message)

    /**
     * Unlike the title and message, a null or empty label does not hide the button, which stays a
     * tappable blank half.
     */
    fun setCancel(text: CharSequence?) {
        cancelView.text = text
    }

    fun setConfirm(text: CharSequence?) {
        confirmView.text = text
    }

    /**
     * Replaces the default dismiss, so the new listener must dismiss the dialog itself; null
     * leaves the button doing nothing.
     */
    fun setOnOKListener(listener: View.OnClickListener?) {
        confirmView.setOnClickListener(listener)
    }

    fun setOnCancelListener(listener: View.OnClickListener?) {
        cancelView.setOnClickListener(listener)
    }

    fun getDialog(): Dialog = dialog

    /**
     * Checking isShowing makes repeated calls harmless.
     */
    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    private fun setText(view: TextView, text: CharSequence?) {
        view.text = text
        // Null and "" both hide the view, so the layout closes up around it.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Truncates toward zero, e.g. 48 dp at density 3 gives 144 px.
     */
    private fun dp(v: Int) = IntentUtils.dpToPx(dialog.context, v.toFloat()).toInt()

    private fun text(context: Context, sizeSp: Float, color: String) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(Color.parseColor(color))
        gravity = Gravity.CENTER
    }
}
