package com.zero.xbzx.ui.notification

import android.app.NotificationManager
import android.content.Context
import com.zero.xbzx.App

/** The app's status-bar notifications. */
object UINotification {
    /** Removes the notification shown with [id]. */
    @JvmStatic
    fun cancel(id: Int) {
        val manager = App.instance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }
}
