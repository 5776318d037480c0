/*
 * Writes straight to android.util.Log rather than through LivingLog's write path, so these lines
 * ignore LivingLog.sLogEnabled; only the pattern overload borrows LivingLog.message for its
 * formatting.
 */
package com.bralefen.utils;

import android.util.Log;

/** Logcat lines of the IM, request and video modules; extra arguments fill a format pattern. */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String pattern, Object... args) {
        // Putting the pattern in front gives message a count of args.length + 1, so "x=%d" with 5
        // gives "x=5", while "x=%d" with "a" fails to format and is joined as "x=%da"; with no
        // args the pattern is printed as it stands.
        Log.d(tag, LivingLog.message(join(pattern, args), args.length + 1));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printException(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    /**
     * Shifts the rest one place to the right behind the first, so "a%s" and [1] become ["a%s", 1].
     */
    private static Object[] join(String first, Object[] rest) {
        Object[] all = new Object[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }
}
