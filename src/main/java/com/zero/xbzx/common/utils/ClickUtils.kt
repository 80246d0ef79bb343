package com.zero.xbzx.common.utils

import android.os.SystemClock
import com.zero.xbzx.App

/**
 * Guards against double taps: a click within [MIN_INTERVAL] ms of the last accepted one is "fast".
 * One tap checked again (a row's listener and the list's handler) is the same click, not a fast one.
 */
object ClickUtils {
    const val MIN_INTERVAL = 500L
    private var lastClickTime = 0L
    private var owner: App? = null
    private var inTap = false

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (owner !== App.instance()) { // a new Application (as in each test) starts with no last click
            owner = App.instance()
            lastClickTime = 0L
            inTap = false
        }
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) return !inTap
        lastClickTime = now
        // the tap's handling runs in one main-thread message; the next tap comes after this one
        inTap = true
        App.instance().mainHandler().post { inTap = false }
        return false
    }
}
