package com.bralefen.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times from the server (seconds, milliseconds or "yyyy-MM-dd HH:mm:ss" text) shown as dates,
 * as "how long ago" texts, and durations/countdowns as "mm:ss" or "HH:mm:ss".
 */
public class TimeUtils {

    public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    // ---- parsing ----
    /** Milliseconds of text read with pattern; 0 when it does not match. */
    public static long parseTime(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(text);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseTimeMillis(String text, String pattern) {
        return parseTime(text, pattern);
    }

    /** Seconds (below 10^12) become milliseconds; milliseconds stay. */
    static long toMillis(long time) {
        return time < 1_000_000_000_000L ? time * 1000 : time;
    }

    /** A server time given as digits (seconds or ms) or as server-pattern text. */
    static long toMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String t = time.trim();
        if (t.matches("\\d+")) {
            return toMillis(Long.parseLong(t));
        }
        return parseTime(t, SERVER_PATTERN);
    }

    // ---- dates ----
    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(toMillis(time)));
    }

    public static String formatTime(String time, String pattern) {
        long millis = toMillis(time);
        return millis <= 0 ? "" : formatTime(millis, pattern);
    }

    public static String formatTimeInZone(long millis, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    public static boolean isToday(long time) {
        if (time <= 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(toMillis(time));
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    // ---- how long ago ----
    /**
     * "刚刚" under a minute, "N分钟前", "N小时前" the same day, "昨天 HH:mm", "MM-dd HH:mm" this
     * year and "yyyy-MM-dd" before.
     */
    public static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long diff = now - millis;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (isToday(millis)) {
            return diff / HOUR + "小时前";
        }
        if (isToday(millis + DAY)) {
            return "昨天 " + formatTime(millis, "HH:mm");
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatTime(millis, "MM-dd HH:mm");
        }
        return formatTime(millis, "yyyy-MM-dd");
    }

    /** As formatTime(time), measured from the given now (seconds or ms) instead of the clock. */
    public static String formatTime(long time, long now) {
        long clock = System.currentTimeMillis();
        long millis = toMillis(time);
        long shifted = millis + clock - toMillis(now);
        if (time <= 0 || clock - shifted < HOUR || isToday(shifted)) {
            return formatTime(shifted);
        }
        if (isToday(shifted + DAY)) {
            return "昨天 " + formatTime(millis, "HH:mm");
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(shifted);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatTime(millis, "MM-dd HH:mm");
        }
        return formatTime(millis, "yyyy-MM-dd");
    }

    public static String formatTime(String time) {
        return formatTime(toMillis(time));
    }

    public static String formatPublishTime(String time) {
        return formatTime(time);
    }

    public static String formatReplayTime(String time) {
        return formatTime(time);
    }

    /** A chat message's time in ms: a stamp given in seconds (below 10^12) is scaled up. */
    public static long formatChatTime(long time) {
        return time < 1000000000000L ? time * 1000L : time;
    }

    public static String formatMessageTime(long time) {
        return formatTime(time);
    }

    public static String formatWatchTime(long time) {
        return formatTime(time);
    }

    // ---- durations ----
    /** Seconds as "mm:ss", or "HH:mm:ss" from an hour on. */
    public static String formatDuration(long seconds) {
        return formatDuration(seconds, ":");
    }

    public static String formatDuration(long seconds, String separator) {
        return clock(seconds, separator, false);
    }

    /** With withHours the hours are always shown ("00:05:09"). */
    public static String formatDuration(long seconds, boolean withHours) {
        return clock(seconds, ":", withHours);
    }

    public static String formatCountdown(long seconds) {
        return clock(seconds, ":", true);
    }

    public static String formatSeconds(long seconds) {
        return clock(seconds, ":", false);
    }

    private static String clock(long seconds, String sep, boolean withHours) {
        long s = Math.max(0, seconds);
        long h = s / 3600;
        long m = s % 3600 / 60;
        long sec = s % 60;
        if (h > 0 || withHours) {
            return String.format(Locale.US, "%02d%s%02d%s%02d", h, sep, m, sep, sec);
        }
        return String.format(Locale.US, "%02d%s%02d", m, sep, sec);
    }
}
