package com.qihoo.qchatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown above chat messages: "HH:mm" for today, "昨天 HH:mm" for yesterday, "MM-dd HH:mm"
 * within this year, "yyyy-MM-dd HH:mm" before. A message shows its time when it is more than
 * five minutes after the one above it.
 */
public class DateUtils {
    static final long SHOW_INTERVAL = 5 * 60 * 1000L;

    public static String getTimestampString(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            pattern = days == 0 ? "HH:mm" : days == 1 ? "昨天 HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** True when time is far enough (over five minutes) from the message before it. */
    public static boolean isShowEnough(long time, long previousTime) {
        return Math.abs(time - previousTime) > SHOW_INTERVAL;
    }
}
