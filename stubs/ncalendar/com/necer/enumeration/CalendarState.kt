// Stand-in for NCalendar com.necer.enumeration.CalendarState: whether the calendar shows a whole month or one week.
package com.necer.enumeration

enum class CalendarState {
    WEEK, MONTH
}
