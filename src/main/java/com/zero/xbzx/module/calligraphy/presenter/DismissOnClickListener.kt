/*
 * Click listener whose only action is dismissing the CommDialog it was constructed with.
 */
package com.zero.xbzx.module.calligraphy.presenter

import android.view.View

import com.zero.xbzx.ui.dialog.CommDialog

internal class DismissOnClickListener(val dialog: CommDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
