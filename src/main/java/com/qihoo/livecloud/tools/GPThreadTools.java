package com.qihoo.livecloud.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs engine callbacks on the main thread.
 */
public class GPThreadTools {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Runs at once when already on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
