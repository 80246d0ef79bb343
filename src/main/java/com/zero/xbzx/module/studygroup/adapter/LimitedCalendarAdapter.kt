/*
 * Draws each calendar day cell: the day number, an optional dot from dateMarks, and a round
 * highlight for checked days. Checked days after limitDate get a color_c2-tinted highlight and no
 * dot. The calendar library calls the onBind overrides once per cell. Current-month,
 * previous/next-month and disabled cells all go through bindItem and then adjust the text colour.
 * Today's cell repeats the same logic but uses the theme colour for unchecked text. setLimitDate
 * must be called before cells are bound: limitDate starts at 0, so until then every checked day
 * counts as past the limit.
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

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

class LimitedCalendarAdapter : CalendarAdapter() {

    // keys are dates formatted as yyyyMMdd; true shows the dot under the day
    var dateMarks: MutableMap<String, Boolean> = LinkedHashMap()

    // limit day as a yyyyMMdd number; checked days after it are drawn without the dot
    var limitDate = 0
        private set

    /**
     * Formats the millisecond time in the default time zone as yyyyMMdd and parses it to an Int.
     * The digits run from year down to day, so comparing two such Ints orders days
     * chronologically, also across month and year changes.
     */
    fun setLimitDate(time: Long){
        val dayStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(time)
        limitDate = dayStr.toInt()
    }

    override fun onBindCurrentMonthOrWeekView(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>) {
        bindItem(calendarItemView, localDate, totalCheckedDateList)
    }

    override fun onBindToadyView(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>) {
        val llContent = calendarItemView.findViewById<View>(R.id.ll_content)
        val dotView = calendarItemView.findViewById<View>(R.id.dotView)
        val tvItem = calendarItemView.findViewById<TextView>(R.id.tv_item)
        tvItem.text = localDate.dayOfMonth.toString()

        // Uses the same pattern as the dateMarks keys and limitDate, so one string serves both the
        // dot lookup and the limit comparison.
        val dateStr = localDate.toString("yyyyMMdd")

        if (dateMarks[dateStr].isTrue()) {
            dotView.visibility = View.VISIBLE
        } else {
            dotView.visibility = View.GONE
        }
        // Cleared on every bind because only the past-limit branch sets a tint; if an item view is
        // bound again, a tint left from an earlier day would otherwise stay.
        llContent.backgroundTintList = null
        if (totalCheckedDateList.contains(localDate)) {
            tvItem.setTextColor(Color.WHITE)
            llContent.setBackgroundResource(R.drawable.common_90_round)
            dotView.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            // A checked today after the limit keeps its white text but loses its dot and gets the
            // color_c2 tint over the round background.
            if (dateStr.toInt() > limitDate) {
                dotView.visibility = View.GONE
                llContent.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(llContent.context, R.color.color_c2)
                )
            }
        } else {
            ViewUtils.setTextColorRes(tvItem, R.color.common_theme_color)
            llContent.setBackgroundResource(R.color.transparent_bg)
            dotView.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    dotView.context,
                    R.color.common_theme_color
                )
            )
        }
    }

    /**
     * bindItem colours unchecked text black; this replaces it with color_c2 for days outside the
     * shown month, while checked days stay white.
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

    /**
     * The empty list means the cell is never drawn as checked, whatever the selection; the text
     * then takes color_c2.
     */
    override fun onBindDisableDateView(calendarItemView: View, localDate: LocalDate) {
        bindItem(calendarItemView, localDate, ArrayList())
        calendarItemView.findViewById<TextView>(R.id.tv_item).apply {
            this.setTextColor(ContextCompat.getColor(this.context, R.color.color_c2))
        }
    }

    override fun getCalendarItemView(context: Context): View {
        // Inflated without a parent, so layout parameters on the root of item_calendar are not
        // applied here.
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
        llContent.backgroundTintList = null
        if (totalCheckedDateList.contains(localDate)) {
            // Checked days up to and including limitDate get the normal highlight; later ones are
            // drawn like a past-limit today, tinted with color_c2 and without a dot.
            if (dateStr.toInt() <= limitDate) {
                tvItem.setTextColor(Color.WHITE)
                llContent.setBackgroundResource(R.drawable.common_90_round)
                dotView.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            } else {
                tvItem.setTextColor(Color.WHITE)
                dotView.visibility = View.GONE
                llContent.setBackgroundResource(R.drawable.common_90_round)
                llContent.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        llContent.context,
                        R.color.color_c2
                    )
                )
            }
        } else {
            tvItem.setTextColor(Color.BLACK)
            llContent.setBackgroundResource(R.color.transparent_bg)
            dotView.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    dotView.context,
                    R.color.common_theme_color
                )
            )
        }
    }
}
