package com.qihoo.videocloud.utils;

import com.qihoo.livecloud.tools.Logger;

/**
 * Log output of the video network module (local server, P2P, cache), through the live cloud
 * logger.
 */
public class NetLogger {

    public static void v(String tag, String msg) {
        Logger.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
