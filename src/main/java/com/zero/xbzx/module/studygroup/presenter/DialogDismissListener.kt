/*
 * Click listener that dismisses the held Android Dialog whenever its view is clicked.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.app.Dialog
import android.view.View

internal class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
