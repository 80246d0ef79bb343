package com.zero.xbzx.common.utils

import android.os.SystemClock
import com.zero.xbzx.App

/** Guards against double taps: a click within [MIN_INTERVAL] ms of the last accepted one is "fast". */
object ClickUtils {
    const val MIN_INTERVAL = 500L
    private var lastClickTime = 0L
    private var owner: App? = null

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (owner !== App.instance()) { // a new Application (as in each test) starts with no last click
            owner = App.instance()
            lastClickTime = 0L
        }
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) return true
        lastClickTime = now
        return false
    }
}
