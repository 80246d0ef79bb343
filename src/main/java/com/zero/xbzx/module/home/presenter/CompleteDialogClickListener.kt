/*
 * On click, dismisses the dialog it was built with and then stops the timing alarm through
 * TimingAlarm.stopAlarm.
 */
package com.zero.xbzx.module.home.presenter

import android.view.View
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.ui.dialog.CommDialog

class CompleteDialogClickListener(private val dialog: CommDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        TimingAlarm.stopAlarm()
    }

}
