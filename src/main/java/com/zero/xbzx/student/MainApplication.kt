package com.zero.xbzx.student

import com.zero.xbzx.App
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.rtc.RTCSignalClient

/**
 * The student app's Application (the manifest names it). It holds the promotion channel:
 * [popularizeChannel] is set at login from CommonPrefs or the storage file, and [channelCode]
 * is that channel, or the stored one before login has read it. It receives the incoming video calls
 * from its start (RTCSignalClient).
 */
class MainApplication : App() {
    override fun onCreate() {
        super.onCreate()
        RTCSignalClient.getInstance().startReceiving()
    }

    companion object {
        @JvmStatic
        var popularizeChannel: Int = -1

        @JvmStatic
        val channelCode: Int
            get() = if (popularizeChannel >= 0) popularizeChannel else CommonPrefs.getPopularizeChannel()
    }
}
