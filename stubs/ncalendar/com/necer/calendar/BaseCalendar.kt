// Stand-in for NCalendar com.necer.calendar.BaseCalendar: the grid of day cells for one month (6 rows) or one week, Sunday first.
package com.necer.calendar

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.necer.painter.CalendarAdapter
import org.joda.time.LocalDate

/**
 * Shows the page that holds pageDate: its month, or its week when weekMode is on. Taps on a cell
 * and horizontal swipes are reported to the owner through onDayClick and onSwipe.
 */
class BaseCalendar internal constructor(
    context: Context,
    private val onDayClick: (LocalDate) -> Unit,
    private val onSwipe: (Int) -> Unit
) : ViewGroup(context) {

    private val rowHeight = (50 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var adapter: CalendarAdapter? = null
    private var dates: List<LocalDate> = emptyList()
    private var downX = 0f
    private var swiping = false

    internal var weekMode = false
    internal var pageDate: LocalDate = LocalDate.now()

    internal fun setAdapter(adapter: CalendarAdapter) {
        this.adapter = adapter
        removeAllViews()
    }

    /** Rebuilds the shown dates and binds every cell through the adapter. */
    internal fun bind(selected: LocalDate?, start: LocalDate?, end: LocalDate?) {
        val adapter = adapter ?: return
        dates = pageDates()
        while (childCount > dates.size) removeViewAt(childCount - 1)
        while (childCount < dates.size) {
            val cell = adapter.getCalendarItemView(context)
            addView(cell)
        }
        val checked = if (selected != null) listOf(selected) else emptyList()
        val today = LocalDate.now()
        for ((index, date) in dates.withIndex()) {
            val cell = getChildAt(index)
            cell.setOnClickListener { onDayClick(date) }
            when {
                (start != null && date.isBefore(start)) || (end != null && date.isAfter(end)) ->
                    adapter.onBindDisableDateView(cell, date)
                date == today -> adapter.onBindToadyView(cell, date, checked)
                weekMode || isSameMonth(date, pageDate) -> adapter.onBindCurrentMonthOrWeekView(cell, date, checked)
                else -> adapter.onBindLastOrNextMonthView(cell, date, checked)
            }
        }
        requestLayout()
    }

    private fun pageDates(): List<LocalDate> {
        val first = if (weekMode) pageDate else pageDate.withDayOfMonth(1)
        // joda: Monday = 1 ... Sunday = 7; the grid starts on Sunday.
        val start = first.minusDays(first.dayOfWeek % 7)
        return (0 until if (weekMode) 7 else 42).map { start.plusDays(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cellWidth = width / 7
        val rows = if (dates.isEmpty()) 0 else dates.size / 7
        for (i in 0 until childCount) {
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, rows * rowHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cellWidth = (r - l) / 7
        for (i in 0 until childCount) {
            val left = (i % 7) * cellWidth
            val top = (i / 7) * rowHeight
            getChildAt(i).layout(left, top, left + cellWidth, top + rowHeight)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                swiping = false
            }
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.x - downX) > touchSlop) swiping = true
        }
        return swiping
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP && swiping) {
            swiping = false
            val dx = event.x - downX
            // The library's BaseCalendar is a ViewPager whose pages follow the finger, but this
            // grid stays still while swiping. On release, a swipe longer than a fifth of the width
            // only reports onSwipe(1) for a leftward swipe (next page) or onSwipe(-1) for a
            // rightward one, and the owner must then change pageDate and call bind.
            if (Math.abs(dx) > width / 5f) onSwipe(if (dx < 0) 1 else -1)
        }
        return true
    }

    private fun isSameMonth(a: LocalDate, b: LocalDate) = a.year == b.year && a.monthOfYear == b.monthOfYear
}
