/*
 * Click listener that only dismisses its dialog, used as the discard prompt's cancel button.
 */
package com.zero.xbzx.module.calligraphy.presenter

import android.view.View

import com.zero.xbzx.ui.dialog.CommDialog

internal class DismissDialogListener(private val dialog: CommDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
