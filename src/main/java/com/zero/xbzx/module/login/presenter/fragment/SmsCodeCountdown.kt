package com.zero.xbzx.module.login.presenter.fragment

import android.os.CountDownTimer
import android.widget.TextView
import com.zero.xbzx.module.login.model.UserPrefs

/**
 * The wait before an SMS code may be sent again: [codeTv] is disabled and counts
 * [UserPrefs.defaultCountdown] seconds down ("<n>" + [tickSuffix]), then is enabled again showing
 * [finishText]. Returns the started timer, for the screen to cancel.
 */
internal fun startCodeCountdown(codeTv: TextView, tickSuffix: String, finishText: String): CountDownTimer {
    codeTv.isEnabled = false
    return object : CountDownTimer(UserPrefs.defaultCountdown * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            codeTv.text = "${(millisUntilFinished + 999) / 1000}$tickSuffix"
        }

        override fun onFinish() {
            codeTv.isEnabled = true
            codeTv.text = finishText
        }
    }.start()
}
