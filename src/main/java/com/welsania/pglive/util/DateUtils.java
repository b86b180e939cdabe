package com.welsania.pglive.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static String formatCalendar(Calendar cal) {
        return format2(cal.getTime(), null);
    }

    public static String formatDate(Date date) {
        return format2(date, null);
    }

    public static String format2(Date date, String fmt) {
        if (fmt == null || fmt.isEmpty()) fmt = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        return sdf.format(date);
    }
}
