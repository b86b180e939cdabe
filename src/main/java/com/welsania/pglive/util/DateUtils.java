/*
 * Formats dates as text, falling back to a year-month-day hours-minutes-seconds pattern.
 */
package com.welsania.pglive.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String formatCalendar(Calendar cal) {
        return format(cal.getTime(), null);
    }

    public static String formatDate(Date date) {
        return format(date, null);
    }

    public static String format(Date date, String fmt) {
        if (fmt == null || fmt.isEmpty()) fmt = "yyyy-MM-dd HH:mm:ss";
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe; the
        // default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(date);
    }
}
