package com.zero.xbzx.common.utils

import android.os.SystemClock

/** Guards against double taps: a click within [MIN_INTERVAL] ms of the last accepted one is "fast". */
object ClickUtils {
    const val MIN_INTERVAL = 500L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime in 0 until MIN_INTERVAL) return true
        lastClickTime = now
        return false
    }
}
