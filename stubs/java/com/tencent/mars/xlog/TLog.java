// Stand-in for Tencent Mars xlog (com.tencent.mars.xlog.TLog): writes to the Android log.
package com.tencent.mars.xlog;

import android.util.Log;

public class TLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
