package com.zero.xbzx.module.chat.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.utils.ErrorHandler

/**
 * Registered by the home screen for CONNECTIVITY_ACTION: on each change it posts
 * `network_state_change` with whether the device is online now (params[0], Boolean), only when that
 * differs from what it last posted.
 */
class NetWorkReceiver : BroadcastReceiver() {
    private var lastConnected: Boolean? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val connected = ErrorHandler.isNetworkConnected()
        if (connected != lastConnected) {
            lastConnected = connected
            EventBus.getInstance().post(BusEvent("network_state_change", connected))
        }
    }
}
