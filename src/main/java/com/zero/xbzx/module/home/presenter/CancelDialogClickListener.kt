/*
 * Click handler that only dismisses the dialog it was given at construction.
 */
package com.zero.xbzx.module.home.presenter

import android.view.View
import com.zero.xbzx.ui.dialog.CommDialog

class CancelDialogClickListener(private val dialog: CommDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
