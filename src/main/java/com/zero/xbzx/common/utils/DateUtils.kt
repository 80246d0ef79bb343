package com.zero.xbzx.common.utils

import android.view.View
import android.widget.TextView
import com.zero.xbzx.common.utils.DateUtils2.DatePattern
import java.util.Calendar
import java.util.Locale

/** Date texts for lists (day headers, send times) and the same-day test. */
object DateUtils {
    /** "yyyy-MM-dd HH:mm" */
    @JvmStatic
    fun format(time: Long): String = DateUtils2.format(DatePattern.yyyy_MM_dd_HH_mm, time)

    /** "yyyy-MM-dd" */
    @JvmStatic
    fun formatDate(time: Long): String = DateUtils2.format(DatePattern.yyyy_MM_dd, time)

    /** "HH:mm" */
    @JvmStatic
    fun formatTime(time: Long): String = DateUtils2.format(DatePattern.HH_mm, time)

    /** A length in seconds as "HH:mm:ss" (hours may pass 99). */
    @JvmStatic
    fun formatDuration(seconds: Long): String {
        val s = if (seconds < 0) 0 else seconds
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }

    @JvmStatic
    fun isSameDay(time1: Long, time2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = time2 }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
            c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /** A list row's date header shows only when its day differs from the previous row's. */
    @JvmStatic
    fun showTimeIfChanged(time: Long, previousTime: Long, dateView: TextView) {
        dateView.visibility = if (isSameDay(time, previousTime)) View.GONE else View.VISIBLE
    }

    /** As [showTimeIfChanged], for a header layout and the line drawn with it. */
    @JvmStatic
    fun updateTimeVisibility(time: Long, previousTime: Long, timeLayout: View, lineView: View) {
        val visibility = if (isSameDay(time, previousTime)) View.GONE else View.VISIBLE
        timeLayout.visibility = visibility
        lineView.visibility = visibility
    }
}
