package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * Java-side log switch of the live-cloud SDK. Lines go to logcat while LOG_ENABLE is on; errors
 * and warnings always go out. log/logInfo write through a native logger id from LogEntry.
 */
public class Logger {
    public static boolean LOG_ENABLE = false;

    public static void enable() {
        LOG_ENABLE = true;
    }

    public static void disable() {
        LOG_ENABLE = false;
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** With args, msg is a format string. */
    public static void v(String tag, String msg, Object... args) {
        v(tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        i(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        e(tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(msg) : String.format(String.valueOf(msg), args);
    }

    /** Info line of the given native module; also kept by LogEntry when its log is started. */
    public static void logInfo(int loggerId, String tag, String msg) {
        log(loggerId, 2, tag, msg);
    }

    /**
     * Line at a native level (0 verbose, 1 debug, 2 info, 3 warn, 4 and above error) for a logger
     * id; with args, msg is a format string.
     */
    public static void log(int loggerId, int level, String tag, String msg, Object... args) {
        String line = args == null || args.length == 0 ? String.valueOf(msg) : String.format(String.valueOf(msg), args);
        LogEntry.write(loggerId, level, tag, line);
        switch (level) {
            case 0:
                v(tag, line);
                break;
            case 1:
                d(tag, line);
                break;
            case 2:
                i(tag, line);
                break;
            case 3:
                w(tag, line);
                break;
            default:
                e(tag, line);
                break;
        }
    }
}
