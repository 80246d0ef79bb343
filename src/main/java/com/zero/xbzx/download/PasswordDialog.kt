/*
 * One call to show() builds a rounded white panel in code, with a title, a hint and a
 * PasswordEditView. The input's finish callback runs a two-step state kept in [first]: while it is
 * null the first entry is awaited, and otherwise each entry is compared with it. On a match the
 * dialog is passed to the listener and not dismissed here, so it stays open until the listener
 * closes it. Any dismissal resets [first], so the next show starts again at the first entry.
 */
package com.zero.xbzx.download

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ui.PasswordEditView

/**
 * Sets the 6-digit pay password: the user types it, then types it again; when both match, the listener gets it
 * with the dialog (which it dismisses when the server has taken it). A mismatch starts over. Built in code.
 */
class PasswordDialog {
    interface PasswordDialogListener {
        fun onConfirm(password: String, dialog: Dialog)
    }

    private var listener: PasswordDialogListener? = null
    /**
     * Holds the first entry while the second is awaited. It is null before any entry, after a
     * mismatch and after the dialog is dismissed.
     */
    private var first: String? = null

    fun setListener(listener: PasswordDialogListener?) {
        this.listener = listener
    }

    fun show(context: Context) {
        val density = context.resources.displayMetrics.density
        val dialog = Dialog(context)
        val title = TextView(context).apply {
            text = "设置支付密码"
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            setTextColor(Color.parseColor("#333333"))
        }
        val hint = TextView(context).apply {
            text = "请输入6位数字支付密码"
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(Color.parseColor("#999999"))
        }
        val input = PasswordEditView(context)
        input.setOnFinishInput(object : PasswordEditView.OnPasswordInputFinish {
            override fun inputFinish(password: String) {
                val earlier = first
                if (earlier == null) {
                    first = password
                    hint.text = "请再次输入支付密码"
                    // Clearing the field lets the same view take the second entry.
                    input.setText("")
                } else if (earlier == password) {
                    // [first] is not reset on a match. The dismiss listener resets it once the
                    // listener closes the dialog, so a failed server call leaves the dialog
                    // waiting for another matching entry.
                    listener?.onConfirm(password, dialog)
                } else {
                    first = null
                    hint.text = "请输入6位数字支付密码"
                    input.setText("")
                    ToastUtils.show("两次输入的密码不一致")
                }
            }
        })
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (20 * density).toInt()
            setPadding(pad, pad, pad, pad)
            // The corner radius is 10 dp, for example 30 px at density 3.
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 10 * density }
            addView(title)
            addView(hint, LinearLayout.LayoutParams(-1, -2).apply { topMargin = (10 * density).toInt() })
            addView(input, LinearLayout.LayoutParams(-1, (48 * density).toInt()).apply { topMargin = (16 * density).toInt() })
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window?.let {
            // A transparent window background lets the panel's rounded corners show instead of the
            // default dialog frame.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The width is 85% of the screen, for example 918 px on a 1080 px screen, and -2 is
            // WRAP_CONTENT for the height.
            it.setLayout((context.resources.displayMetrics.widthPixels * 0.85f).toInt(), -2)
        }
        dialog.setOnDismissListener { first = null }
        dialog.show()
    }
}
