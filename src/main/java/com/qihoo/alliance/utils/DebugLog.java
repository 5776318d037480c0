package com.qihoo.alliance.utils;

import android.util.Log;

/**
 * The alliance SDK's info log under the caller's tag.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
