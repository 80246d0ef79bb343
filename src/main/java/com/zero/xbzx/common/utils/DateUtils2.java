/*
 * Turns an epoch time in milliseconds into text using a pattern picked from DatePattern. Each
 * constant carries its SimpleDateFormat pattern, and format(pattern, time) applies it in the
 * device's default time zone.
 */
package com.zero.xbzx.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats a time in milliseconds with one of the app's named patterns. */
public final class DateUtils2 {
    public enum DatePattern {
        yyyy_MM_dd("yyyy-MM-dd"),
        yyyy$MM$dd("yyyy年MM月dd日"),
        yyyy_MM_dd_HH_mm("yyyy-MM-dd HH:mm"),
        yyyy_MM_dd_HH_mm_ss("yyyy-MM-dd HH:mm:ss"),
        yyyy_MM_dd_HH_mm_ss2("yyyy/MM/dd HH:mm:ss"),
        yyyy_MM_dd_HH_mm_ss3("yyyy.MM.dd HH:mm:ss"),
        MM_dd_HH_mm("MM-dd HH:mm"),
        MM_dd_HH_mm2("MM月dd日 HH:mm"),
        HH_mm("HH:mm");

        public final String pattern;

        DatePattern(String pattern) {
            this.pattern = pattern;
        }
    }

    private DateUtils2() {
    }

    public static String format(DatePattern pattern, long time) {
        // A new SimpleDateFormat is made on each call because instances hold mutable state, so
        // calls from different threads never share one. Locale.CHINA keeps the output the same
        // whatever the device language is.
        return new SimpleDateFormat(pattern.pattern, Locale.CHINA).format(new Date(time));
    }

    /** With {@link DatePattern#yyyy_MM_dd_HH_mm_ss}. */
    public static String format(long time) {
        return format(DatePattern.yyyy_MM_dd_HH_mm_ss, time);
    }
}
