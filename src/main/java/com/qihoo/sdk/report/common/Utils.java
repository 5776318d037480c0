package com.qihoo.sdk.report.common;

import android.util.Log;

/** Log helpers of the report SDK. */
public class Utils {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
