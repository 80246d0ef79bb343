package com.zero.xbzx.download

import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs

/** Signs the user out on this device: drops the stored account, student and real-name data, then posts "login_out". */
object LogoutHelper {
    @JvmStatic
    fun logout() {
        UserPrefs.clear()
        StudentPrefs.clear()
        CommonConfigStore.putString("user_real_info", "")
        EventBus.getInstance().post(BusEvent("login_out"))
    }
}
