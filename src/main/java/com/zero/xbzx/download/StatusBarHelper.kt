package com.zero.xbzx.download

import android.app.Activity
import android.view.View

/** Dark status-bar icons on a light background ([light] = true), or light icons again. */
object StatusBarHelper {
    @JvmStatic
    fun setStatusBarMode(activity: Activity, light: Boolean) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (light) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
