/*
 * Draws each calendar day cell with its day number and a dot for days marked true in dateMarks.
 * Days in the checked list get a round highlight with white text and a white dot. Current-month
 * and previous/next-month cells share bindItem; previous/next-month cells then switch unchecked
 * text to color_c2. Today's cell repeats the same steps but colours unchecked text with the theme
 * colour. There is no cut-off date, so every checked day gets the same highlight.
 */
package com.zero.xbzx.module.studygroup.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.necer.painter.CalendarAdapter
import com.zero.xbzx.R
import com.zero.xbzx.extension.isTrue
import com.zero.xbzx.ext.ViewUtils

import org.joda.time.LocalDate

import java.util.LinkedHashMap

class SimpleCalendarAdapter : CalendarAdapter() {

    // keys are dates formatted as yyyyMMdd; true shows the dot under the day
    var dateMarks: Map<String, Boolean> = LinkedHashMap()

    override fun onBindCurrentMonthOrWeekView(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>) {
        bindItem(calendarItemView, localDate, totalCheckedDateList)
    }

    override fun onBindToadyView(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>) {
        val llContent = calendarItemView.findViewById<View>(R.id.ll_content)
        val dotView = calendarItemView.findViewById<View>(R.id.dotView)
        val tvItem = calendarItemView.findViewById<TextView>(R.id.tv_item)
        tvItem.text = localDate.dayOfMonth.toString()

        val dateStr = localDate.toString("yyyyMMdd")

        // Keys must use the yyyyMMdd form produced by localDate.toString above; a date missing
        // from the map gives null, which is passed to isTrue as is.
        if (dateMarks[dateStr].isTrue()) {
            dotView.visibility = View.VISIBLE
        } else {
            dotView.visibility = View.GONE
        }
        // No tint is set or cleared here: both branches replace the background resource, and each
        // branch sets the dot tint, so a reused view gets the right colour.
        if (totalCheckedDateList.contains(localDate)) {
            tvItem.setTextColor(Color.WHITE)
            llContent.setBackgroundResource(R.drawable.common_90_round)
            dotView.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            ViewUtils.setTextColorRes(tvItem, R.color.common_theme_color)
            llContent.setBackgroundResource(R.drawable.bg_unchecked)
            dotView.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    dotView.context,
                    R.color.common_theme_color
                )
            )
        }
    }

    /**
     * Runs bindItem first so the dot and background are set, then overrides only the text colour:
     * white when checked, color_c2 otherwise.
     */
    override fun onBindLastOrNextMonthView(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>) {
        bindItem(calendarItemView, localDate, totalCheckedDateList)
        calendarItemView.findViewById<TextView>(R.id.tv_item).apply {
            this.setTextColor(
                if (totalCheckedDateList.contains(localDate))
                    Color.WHITE
                else
                    ContextCompat.getColor(this.context, R.color.color_c2)
            )
        }
    }

    override fun getCalendarItemView(context: Context): View {
        // Inflated without a parent, so layout parameters on the root of item_calendar are not
        // applied.
        return LayoutInflater.from(context).inflate(R.layout.item_calendar, null)
    }

    private fun bindItem(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>) {
        val llContent = calendarItemView.findViewById<View>(R.id.ll_content)
        val dotView = calendarItemView.findViewById<View>(R.id.dotView)
        val tvItem = calendarItemView.findViewById<TextView>(R.id.tv_item)
        tvItem.text = localDate.dayOfMonth.toString()

        val dateStr = localDate.toString("yyyyMMdd")

        if (dateMarks[dateStr].isTrue()) {
            dotView.visibility = View.VISIBLE
        } else {
            dotView.visibility = View.GONE
        }
        // Unchecked days use the bg_unchecked drawable rather than a plain colour, with black
        // text, and the dot keeps the theme colour.
        if (totalCheckedDateList.contains(localDate)) {
            tvItem.setTextColor(Color.WHITE)
            llContent.setBackgroundResource(R.drawable.common_90_round)
            dotView.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            tvItem.setTextColor(Color.BLACK)
            llContent.setBackgroundResource(R.drawable.bg_unchecked)
            dotView.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    dotView.context,
                    R.color.common_theme_color
                )
            )
        }
    }
}
