/*
 * Builds a title-less Dialog around a content view without showing it; the caller calls show().
 * The window background is made transparent so only the content view's own background appears.
 */
package com.zero.xbzx.download

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

/** A plain centred dialog around a content view, without title or frame. */
object DialogUtils {
    @JvmStatic
    fun createDialog(context: Context, contentView: View, cancelable: Boolean): Dialog {
        val dialog = Dialog(context)
        // This must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(contentView)
        dialog.setCancelable(cancelable)
        // One flag controls both back-key and outside-tap dismissal.
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }
}
