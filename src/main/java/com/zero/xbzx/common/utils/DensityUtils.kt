/*
 * Converts dp to whole pixels and reads screen and status-bar sizes. Overloads without a context
 * use the application context from App.instance().
 */
package com.zero.xbzx.common.utils

import android.content.Context
import com.zero.xbzx.App
import com.zero.xbzx.util.IntentUtils

/** dp to px and screen sizes, on the application's display metrics unless a context is given. */
object DensityUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = dp2px(App.instance().context, dp)

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int {
        val px = IntentUtils.dpToPx(context, dp)
        // Rounds half away from zero, so 1.5 px becomes 2 and −1.5 becomes −2, where a bare
        // toInt() would cut both toward zero.
        return (if (px >= 0) px + 0.5f else px - 0.5f).toInt()
    }

    @JvmStatic
    fun getScreenWidth(): Int = App.instance().context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = App.instance().context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system has no such dimen, and then 24dp is used
        // instead.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else dp2px(context, 24f)
    }
}
