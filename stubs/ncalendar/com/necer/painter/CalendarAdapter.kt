// Stand-in for NCalendar com.necer.painter.CalendarAdapter: makes and binds the view of each day cell.
package com.necer.painter

import android.content.Context
import android.view.View
import org.joda.time.LocalDate

abstract class CalendarAdapter {
    abstract fun getCalendarItemView(context: Context): View

    /** Today's cell. */
    abstract fun onBindToadyView(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>)

    /** A day of the shown month (or of the shown week in week state). */
    abstract fun onBindCurrentMonthOrWeekView(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>)

    /** A day of the previous or next month shown to fill the month grid. */
    abstract fun onBindLastOrNextMonthView(calendarItemView: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>)

    /** A day outside the date interval; drawn like a day of another month, unchecked, unless overridden. */
    open fun onBindDisableDateView(calendarItemView: View, localDate: LocalDate) {
        onBindLastOrNextMonthView(calendarItemView, localDate, emptyList())
    }
}
