package com.zero.xbzx.common.analytics

import android.content.Context
import com.zero.xbzx.App

/**
 * The app's local event log for named events (screen opened, button tapped): each call adds one to the
 * event's count in the "event_tracker" preferences. Nothing is sent anywhere.
 */
object EventTracker {
    private const val PREFS = "event_tracker"

    @JvmStatic
    fun track(eventName: String) {
        val prefs = App.instance().context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.edit().putInt(eventName, prefs.getInt(eventName, 0) + 1).apply()
    }
}
