/*
 * Writes every message twice: first to the console through the matching Logger level method, then
 * to a report log through Logger.log with a numeric level and a logger id. The id is created on
 * the first call of any level by logGetAndroidPlayerId, then cached in a static field and shared
 * by all methods. Each level has a plain form and a form with varargs, and both forms reach the
 * same two sinks.
 */
package com.qihoo.livecloud.hostin.utils;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

/**
 * 专用于主播端的 Log 系统，所有 Log 同时输出到控制台和传输船体的 Log 上报模块中。
 */
public class HostinLogger {

    public static final String TAG = "LiveCloudHostIn";

    /**
     * A value of -1 means no report logger exists yet; any negative value makes the next log call
     * run LogEntry.createLogger again.
     */
    private static int sLogPlayerId = -1;

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);

        // Numeric levels passed to Logger.log here and below run v=0, d=1, i=2, w=3, e=4; keep them
        // in that order when adding a level.
        Logger.log(logGetAndroidPlayerId(), 1, tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
        Logger.log(logGetAndroidPlayerId(), 4, tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);

        Logger.log(logGetAndroidPlayerId(), 2, tag, msg);
    }

    /**
     * Creates the report logger on first use and returns the cached id on later calls.
     */
    private static int logGetAndroidPlayerId(){
        if (sLogPlayerId < 0) {
            sLogPlayerId = LogEntry.createLogger("android_hostin");
        }

        return sLogPlayerId;
    }

    public static void v(String tag, String msg) {
        Logger.v(tag, msg);

        Logger.log(logGetAndroidPlayerId(), 0, tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, msg);

        Logger.log(logGetAndroidPlayerId(), 3, tag, msg);
    }

    /**
     * The varargs forms pass msg and args unchanged to both the console call and the report call.
     */
    public static void d(String tag, String msg, Object... args) {
        Logger.d(tag, msg, args);

        Logger.log(logGetAndroidPlayerId(), 1, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        Logger.e(tag, msg, args);
        Logger.log(logGetAndroidPlayerId(), 4, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        Logger.i(tag, msg, args);

        Logger.log(logGetAndroidPlayerId(), 2, tag, msg, args);
    }

    public static void v(String tag, String msg, Object... args) {
        Logger.v(tag, msg, args);

        Logger.log(logGetAndroidPlayerId(), 0, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        Logger.w(tag, msg, args);

        Logger.log(logGetAndroidPlayerId(), 3, tag, msg, args);
    }

}
