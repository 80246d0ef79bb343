// Stand-in for NCalendar com.necer.listener.OnClickDisableDateListener: told when a day outside the date interval is tapped.
package com.necer.listener;

import org.joda.time.LocalDate;

public interface OnClickDisableDateListener {
    void onClickDisableDate(LocalDate localDate);
}
