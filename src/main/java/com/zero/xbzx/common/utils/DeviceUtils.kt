package com.zero.xbzx.common.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.zero.xbzx.App

object DeviceUtils {
    /** The device brand as the system reports it (e.g. "Xiaomi"). */
    @JvmStatic
    fun getBrand(): String = Build.BRAND ?: ""

    /** A short (200 ms) vibration, e.g. for an incoming call. */
    @JvmStatic
    fun vibrate() {
        val vibrator = App.instance().context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(200)
        }
    }
}
