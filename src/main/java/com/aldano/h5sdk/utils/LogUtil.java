package com.aldano.h5sdk.utils;

import android.util.Log;

/** The game centre SDK's log: written only while {@link #isDebug} is on (NJH5GameCenterSDK.setLogDebug). */
public class LogUtil {
    private static final String TAG = "NJH5GameCenter";
    public static boolean isDebug = false;

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
