package com.bralefen.base.apm;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * App performance monitor: reports main-thread messages that block the UI for too long (a
 * jank), from the main looper's dispatch log.
 */
public class Matrix {
    private static final String TAG = "Matrix";
    private static final long SLOW_MS = 300;
    private static boolean installed;

    public static synchronized void init() {
        if (installed) {
            return;
        }
        installed = true;
        final long[] start = new long[1];
        Looper.getMainLooper().setMessageLogging(line -> {
            if (line.startsWith(">>>>> Dispatching")) {
                start[0] = SystemClock.uptimeMillis();
            } else if (line.startsWith("<<<<< Finished") && start[0] > 0) {
                long cost = SystemClock.uptimeMillis() - start[0];
                if (cost >= SLOW_MS) {
                    Log.w(TAG, "main thread blocked " + cost + " ms: " + line);
                }
            }
        });
    }
}
