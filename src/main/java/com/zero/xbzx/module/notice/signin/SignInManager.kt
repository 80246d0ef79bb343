package com.zero.xbzx.module.notice.signin

import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.module.login.model.StudentPrefs

/**
 * The daily check-in (签到) state kept on the device: when the check-in prompt was last seen, and
 * whether the student has checked in today (StudentPrefs' sign-in time).
 */
object SignInManager {
    /** Records that the check-in prompt was seen now ([shown] true) or clears the record (false). */
    @JvmStatic
    fun markShown(shown: Boolean) {
        StudentPrefs.setShowSignInDialogTime(if (shown) System.currentTimeMillis() else 0L)
    }

    /** Whether the student has checked in today. */
    @JvmStatic
    fun isSignedIn(): Boolean = DateUtils.isSameDay(StudentPrefs.getSignInTime(), System.currentTimeMillis())
}
