package com.welsatix.utils;

import android.util.Log;

/** Log calls of the engine wrappers. */
public class MTLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
