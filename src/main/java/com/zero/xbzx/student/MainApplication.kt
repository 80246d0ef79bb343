package com.zero.xbzx.student

import com.zero.xbzx.App
import com.zero.xbzx.module.login.model.CommonPrefs

/**
 * The student app's Application (the manifest names it). It holds the promotion channel:
 * [popularizeChannel] is set at login from CommonPrefs or the storage file, and [channelCode]
 * is that channel, or the stored one before login has read it.
 */
class MainApplication : App() {
    companion object {
        @JvmStatic
        var popularizeChannel: Int = -1

        @JvmStatic
        val channelCode: Int
            get() = if (popularizeChannel >= 0) popularizeChannel else CommonPrefs.getPopularizeChannel()
    }
}
