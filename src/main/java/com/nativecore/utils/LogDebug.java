package com.nativecore.utils;

import android.util.Log;

/**
 * Logcat output of the media engine (renderers, codecs, GL surfaces). Debug and info lines are
 * written only after SetDebug turned them on; warnings and errors always.
 */
public class LogDebug {

    private static volatile boolean sDebug = false;

    /** Turns on the engine's debug and info lines. */
    public static void SetDebug() {
        sDebug = true;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
