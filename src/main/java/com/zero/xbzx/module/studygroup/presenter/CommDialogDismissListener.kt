/*
 * Click listener that dismisses the held CommDialog whenever its attached view is clicked.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.view.View
import com.zero.xbzx.ui.dialog.CommDialog

internal class CommDialogDismissListener(private val dialog: CommDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
