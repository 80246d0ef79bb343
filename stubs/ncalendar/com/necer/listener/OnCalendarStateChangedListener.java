// Stand-in for NCalendar com.necer.listener.OnCalendarStateChangedListener: told when the calendar turns to month or week.
package com.necer.listener;

import com.necer.enumeration.CalendarState;

public interface OnCalendarStateChangedListener {
    void onCalendarStateChange(CalendarState calendarState);
}
