/*
 * Sends log lines either to Android's Log, when GlobalConfig.isDebug is set, or to the library
 * Logger otherwise. In non-debug builds all six methods write at info level through Logger.i. In
 * debug builds e and first use Log.e, while d, i, v and w use Log.i, so level only matters while
 * debugging.
 */
package com.qihoo.qchatkit.push;

import android.util.Log;

import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.util.Logger;

public class ALog {
    public static void d(String tag, String msg) {
        if (GlobalConfig.isDebug)
            Log.i(tag, msg);
        else
            Logger.i(tag, msg);
    }
    public static void e(String tag, String msg) {
        if (GlobalConfig.isDebug)
            Log.e(tag, msg);
        else
            Logger.i(tag, msg);
    }
    /**
     * Behaves the same as e: error level in debug builds, info level through Logger otherwise.
     */
    public static void first(String tag, String msg) {
        if (GlobalConfig.isDebug)
            Log.e(tag, msg);
        else
            Logger.i(tag, msg);
    }
    public static void i(String tag, String msg) {
        if (GlobalConfig.isDebug)
            Log.i(tag, msg);
        else
            Logger.i(tag, msg);
    }
    public static void v(String tag, String msg) {
        if (GlobalConfig.isDebug)
            Log.i(tag, msg);
        else
            Logger.i(tag, msg);
    }
    public static void w(String tag, String msg) {
        if (GlobalConfig.isDebug)
            Log.i(tag, msg);
        else
            Logger.i(tag, msg);
    }
}
