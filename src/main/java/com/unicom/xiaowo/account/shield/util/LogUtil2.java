package com.unicom.xiaowo.account.shield.util;

import android.util.Log;

/** The sign-in SDK's log. */
public class LogUtil2 {
    private static final String TAG = "AccountShield";

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
