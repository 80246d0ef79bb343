/*
 * Both helpers set window flags and OR new bits into the decor view's system UI visibility, so
 * flags the Activity set earlier stay in place.
 */
package com.zero.xbzx.download

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/** Lets an Activity draw under a (transparent or coloured) status bar, or hides the navigation bar. */
object ImmersiveUtils {
    @JvmStatic
    @JvmOverloads
    fun setImmersive(activity: Activity, statusBarColor: Int = Color.TRANSPARENT) {
        val window = activity.window
        // Android ignores statusBarColor while the status bar is translucent or while the window
        // does not draw system bar backgrounds, so these two calls let the colour below take
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = statusBarColor
    }

    @JvmStatic
    fun hideNavigationBar(activity: Activity) {
        val decor = activity.window.decorView
        // With sticky immersive mode, a swipe shows the navigation bar for a moment and then it
        // hides again, and the hide flag stays set.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
