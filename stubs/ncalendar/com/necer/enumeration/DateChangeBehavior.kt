// Stand-in for NCalendar com.necer.enumeration.DateChangeBehavior: what made the selected date change.
package com.necer.enumeration

enum class DateChangeBehavior {
    /** First selection when the calendar comes up. */
    INITIALIZE,
    /** A day of the shown month or week was tapped. */
    CLICK,
    /** The page was swiped to another month or week. */
    PAGE,
    /** A day of the previous or next month was tapped, which also turned the page. */
    CLICK_PAGE,
    /** The code moved the selection (jumpDate). */
    API
}
