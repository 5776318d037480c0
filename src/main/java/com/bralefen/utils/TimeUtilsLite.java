package com.bralefen.utils;

/** How long ago a list was refreshed, for the pull-to-refresh header. */
public class TimeUtilsLite {

    /** "刚刚" under a minute, then "N分钟前", "N小时前", "N天前"; "" when never refreshed. */
    public static String getTimeInterval(long last, long now) {
        if (last <= 0) {
            return "";
        }
        long minutes = (now - last) / 60_000L;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }
}
