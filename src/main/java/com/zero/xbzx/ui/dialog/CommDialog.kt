/*
 * Wraps a platform Dialog whose whole view tree is built in code when the object is created. The
 * tree holds a header (left icon and title, centred title, close mark), a divider, a message, a
 * frame for a caller's view, a bottom message and a row of two buttons. Every optional part starts
 * GONE; each setter fills one part, makes it visible and returns this for chaining. The caller
 * then calls show(); the close mark calls dismiss(), while the buttons only run the listeners they
 * were given.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.util.IntentUtils

/**
 * The app's common prompt: a title row (optional left icon and title, centred title, close ×), a line, a message,
 * an optional custom content view, a bottom message and up to two buttons. Each setter returns the dialog so calls
 * chain; a button calls its listener (the listener decides whether to dismiss). Built in code.
 */
class CommDialog(context: Context?) {
    /**
     * Declared first because every view initialiser below reads ctx through text() and dp(); a
     * null context throws IllegalArgumentException at construction.
     */
    private val ctx: Context = requireNotNull(context) { "CommDialog needs a Context" }
    private val dialog = Dialog(ctx)

    private val leftImageView = ImageView(ctx).apply { visibility = View.GONE }
    private val leftTitleView = text(16f, "#333333").apply { visibility = View.GONE }
    private val titleView = text(17f, "#333333").apply { visibility = View.GONE; gravity = Gravity.CENTER }
    private val closeView = text(20f, "#999999").apply { text = "×"; setPadding(dp(12), 0, dp(12), 0) }
    private val topLine = View(ctx).apply { setBackgroundColor(Color.parseColor("#EEEEEE")) }
    private val messageView = text(15f, "#666666").apply { visibility = View.GONE; gravity = Gravity.CENTER }
    private val contentFrame = FrameLayout(ctx).apply { visibility = View.GONE }
    private val bottomMessageView = text(13f, "#999999").apply { visibility = View.GONE; gravity = Gravity.CENTER }
    private val cancelButton = button("#666666").apply { visibility = View.GONE }
    /**
     * Its filled blue pill replaces the outlined background that button() gives.
     */
    private val positiveButton = button("#FFFFFF").apply {
        visibility = View.GONE
        background = GradientDrawable().apply { setColor(Color.parseColor("#3F8CFF")); cornerRadius = dp(20).toFloat() }
    }

    init {
        val header = FrameLayout(ctx)
        header.addView(LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(leftImageView)
            addView(leftTitleView)
        }, FrameLayout.LayoutParams(-2, -1, Gravity.START or Gravity.CENTER_VERTICAL))
        header.addView(titleView, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        header.addView(closeView, FrameLayout.LayoutParams(-2, -1, Gravity.END or Gravity.CENTER_VERTICAL))
        closeView.setOnClickListener { dismiss() }

        val buttons = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER
            // Both buttons have weight 1 and zero width, so they split the row evenly; a GONE
            // button is left out, so a single visible one fills the row minus its 8dp margins.
            addView(cancelButton, LinearLayout.LayoutParams(0, dp(40), 1f).apply { setMargins(dp(8), 0, dp(8), 0) })
            addView(positiveButton, LinearLayout.LayoutParams(0, dp(40), 1f).apply { setMargins(dp(8), 0, dp(8), 0) })
        }
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(16))
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = dp(10).toFloat() }
            addView(header, LinearLayout.LayoutParams(-1, dp(48)))
            addView(topLine, LinearLayout.LayoutParams(-1, 1))
            addView(messageView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(16) })
            addView(contentFrame, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(12) })
            addView(bottomMessageView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(12) })
            addView(buttons, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(20) })
        }
        // The feature request must come before setContentView; Android throws otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog is 82% of the screen width, and its height wraps its content; a 1080 px
            // wide screen gives 885 px, since 885.6 is truncated.
            window.setLayout((ctx.resources.displayMetrics.widthPixels * 0.82f).toInt(), -2)
        }
    }

    fun setContentTitle(title: CharSequence?): CommDialog = apply { show(titleView, title) }

    fun setLeftTitle(title: CharSequence?): CommDialog = apply { show(leftTitleView, title) }

    fun setLeftImageRes(resId: Int): CommDialog = apply {
        leftImageView.setImageResource(resId)
        leftImageView.visibility = View.VISIBLE
    }

    fun setMessage(message: CharSequence?): CommDialog = apply { show(messageView, message) }

    fun setBottomMessage(message: CharSequence?): CommDialog = apply { show(bottomMessageView, message) }

    /** Puts [view] in the body, between the message and the bottom message. */
    fun setContentView(view: View?): CommDialog = apply {
        // Any earlier content view is removed first, so repeated calls replace it rather than
        // stack; null hides the frame.
        contentFrame.removeAllViews()
        if (view != null) contentFrame.addView(view)
        contentFrame.visibility = if (view != null) View.VISIBLE else View.GONE
    }

    /**
     * okTv and contentTv expose the positive button and the centred title for direct styling.
     */
    val okTv: TextView get() = positiveButton
    val contentTv: TextView get() = titleView

    fun hideClose(): CommDialog = apply { closeView.visibility = View.GONE }

    fun hideTopLine(): CommDialog = apply { topLine.visibility = View.GONE }

    /** Hides the message row (for a dialog that shows a content view instead). */
    fun hideMessageLine(): CommDialog = apply { messageView.visibility = View.GONE }

    /**
     * Setting a label makes the button visible even when the text is null; the listener alone
     * decides whether the dialog closes.
     */
    fun setCancleButton(text: CharSequence?, listener: View.OnClickListener?): CommDialog = apply {
        cancelButton.text = text
        cancelButton.visibility = View.VISIBLE
        cancelButton.setOnClickListener(listener)
    }

    fun setPositiveButton(text: CharSequence?, listener: View.OnClickListener?): CommDialog = apply {
        positiveButton.text = text
        positiveButton.visibility = View.VISIBLE
        positiveButton.setOnClickListener(listener)
    }

    fun setCancelable(cancelable: Boolean): CommDialog = apply { dialog.setCancelable(cancelable) }

    fun setCanceledOnTouchOutside(cancel: Boolean): CommDialog = apply { dialog.setCanceledOnTouchOutside(cancel) }

    val isShowing: Boolean
        get() = dialog.isShowing

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        // Guarded, so dismissing a dialog that is not showing does nothing.
        if (dialog.isShowing) dialog.dismiss()
    }

    private fun show(view: TextView, text: CharSequence?) {
        view.text = text
        // Null or empty text hides the row, so passing null undoes an earlier setter.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Truncates: dp(10) at density 2.75 is 27.5, which becomes 27 px.
     */
    private fun dp(v: Int) = IntentUtils.dpToPx(ctx, v.toFloat()).toInt()

    private fun text(sizeSp: Float, color: String) = TextView(ctx).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(Color.parseColor(color))
    }

    /**
     * Shared base for both buttons: centred 15sp text with a 1 px grey outline and a 20dp corner
     * radius.
     */
    private fun button(color: String) = text(15f, color).apply {
        gravity = Gravity.CENTER
        background = GradientDrawable().apply {
            setStroke(1, Color.parseColor("#DDDDDD")); cornerRadius = dp(20).toFloat()
        }
    }
}
