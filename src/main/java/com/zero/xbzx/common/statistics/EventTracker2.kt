package com.zero.xbzx.common.statistics

import android.content.Context
import android.content.SharedPreferences
import com.zero.xbzx.App

/**
 * The app's local event log for numbered events: each call adds one to the event's count in the
 * "event_tracker2" preferences, and keeps the last parameters given with it. Nothing is sent anywhere.
 */
object EventTracker2 {
    private const val PREFS = "event_tracker2"

    @JvmStatic
    fun track(eventId: Int) {
        countEdit(eventId).apply()
    }

    /** As [track], also storing [params] as the event's last parameters ("k=v" joined with "&"), in the same edit. */
    @JvmStatic
    fun trackWithParams(eventId: Int, params: Map<String, String>) {
        val text = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        countEdit(eventId).putString("event_${eventId}_params", text).apply()
    }

    /** An edit of the preferences that adds one to [eventId]'s count. */
    private fun countEdit(eventId: Int): SharedPreferences.Editor {
        val prefs = App.instance().context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "event_$eventId"
        return prefs.edit().putInt(key, prefs.getInt(key, 0) + 1)
    }
}
