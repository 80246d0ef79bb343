// Stand-in for NCalendar com.necer.calendar.Miui10Calendar: a month/week calendar (joda-time LocalDate, one selected day) above the views it holds.
package com.necer.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.necer.enumeration.CalendarState
import com.necer.enumeration.DateChangeBehavior
import com.necer.listener.OnCalendarChangedListener
import com.necer.listener.OnCalendarStateChangedListener
import com.necer.listener.OnClickDisableDateListener
import com.necer.painter.CalendarAdapter
import org.joda.time.LocalDate

/**
 * Today is selected when the calendar first comes up. Tapping a day selects it (turning the page
 * when it belongs to the previous or next month); swiping turns to the previous or next month
 * (week in week state) and selects the same day there. Every change is reported to
 * OnCalendarChangedListener with the shown page's year and month.
 * The children declared in the layout sit below the calendar.
 */
open class Miui10Calendar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val grid = BaseCalendar(context, ::onDayClick, ::turnPage)
    private var adapter: CalendarAdapter? = null
    private var selectedDate: LocalDate? = null
    private var startDate: LocalDate? = null
    private var endDate: LocalDate? = null
    private var initialized = false

    private var onCalendarChangedListener: OnCalendarChangedListener? = null
    private var onCalendarStateChangedListener: OnCalendarStateChangedListener? = null
    private var onClickDisableDateListener: OnClickDisableDateListener? = null

    var calendarState: CalendarState = CalendarState.MONTH
        private set

    init {
        orientation = VERTICAL
        addView(grid, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children from the layout are added before this; the calendar grid stays on top.
        if (indexOfChild(grid) != 0) {
            removeView(grid)
            addView(grid, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setCalendarAdapter(calendarAdapter: CalendarAdapter) {
        adapter = calendarAdapter
        grid.setAdapter(calendarAdapter)
        notifyCalendar()
    }

    fun setOnCalendarChangedListener(listener: OnCalendarChangedListener?) {
        onCalendarChangedListener = listener
    }

    fun setOnCalendarStateChangedListener(listener: OnCalendarStateChangedListener?) {
        onCalendarStateChangedListener = listener
    }

    fun setOnClickDisableDateListener(listener: OnClickDisableDateListener?) {
        onClickDisableDateListener = listener
    }

    /**
     * Keeps the week state while the content below scrolls. This stand-in has no scroll folding
     * (month and week change only through toMonth / toWeek), so the flag is not kept.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setWeekHoldEnable(enable: Boolean) {
    }

    /** Redraws every day cell through the adapter (after the adapter's data changed). */
    fun notifyCalendar() {
        grid.bind(selectedDate, startDate, endDate)
    }

    fun toMonth() = changeState(CalendarState.MONTH)

    fun toWeek() = changeState(CalendarState.WEEK)

    private fun changeState(state: CalendarState) {
        if (calendarState == state) return
        calendarState = state
        grid.weekMode = state == CalendarState.WEEK
        grid.pageDate = selectedDate ?: grid.pageDate
        notifyCalendar()
        onCalendarStateChangedListener?.onCalendarStateChange(state)
    }

    /** Selects the day given as yyyy-MM-dd and shows its page. */
    fun jumpDate(formatDate: String) {
        select(LocalDate.parse(formatDate), DateChangeBehavior.API)
    }

    /** Days before start or after end (both yyyy-MM-dd) are drawn disabled and cannot be selected. */
    fun setDateInterval(startFormatDate: String, endFormatDate: String) {
        val start = LocalDate.parse(startFormatDate)
        val end = LocalDate.parse(endFormatDate)
        require(!start.isAfter(end)) { "start date $startFormatDate is after end date $endFormatDate" }
        startDate = start
        endDate = end
        notifyCalendar()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!initialized) {
            initialized = true
            post { if (selectedDate == null) select(LocalDate.now(), DateChangeBehavior.INITIALIZE) }
        }
    }

    private fun isDisabled(date: LocalDate): Boolean =
        (startDate?.let { date.isBefore(it) } ?: false) || (endDate?.let { date.isAfter(it) } ?: false)

    private fun onDayClick(date: LocalDate) {
        if (isDisabled(date)) {
            onClickDisableDateListener?.onClickDisableDate(date)
            return
        }
        val otherMonth = calendarState == CalendarState.MONTH &&
            (date.year != grid.pageDate.year || date.monthOfYear != grid.pageDate.monthOfYear)
        select(date, if (otherMonth) DateChangeBehavior.CLICK_PAGE else DateChangeBehavior.CLICK)
    }

    private fun turnPage(direction: Int) {
        val page = grid.pageDate
        val target = if (calendarState == CalendarState.WEEK) page.plusWeeks(direction) else page.plusMonths(direction)
        val selected = selectedDate
        // The same day of the month (or weekday) is selected on the new page when it is enabled.
        val newSelection = if (selected == null) target
        else if (calendarState == CalendarState.WEEK) selected.plusWeeks(direction)
        else target.withDayOfMonth(Math.min(selected.dayOfMonth, target.dayOfMonth().maximumValue))
        if (isDisabled(newSelection)) {
            grid.pageDate = target
            notifyCalendar()
        } else {
            select(newSelection, DateChangeBehavior.PAGE)
        }
    }

    private fun select(date: LocalDate, behavior: DateChangeBehavior) {
        selectedDate = date
        grid.pageDate = date
        notifyCalendar()
        onCalendarChangedListener?.onCalendarChange(grid, date.year, date.monthOfYear, date, behavior)
    }
}
