package com.unicom.xiaowo.account.shield.util;

import android.os.SystemClock;

/** One running pre-check: finish() logs how long it took, once. */
public class TaskHandle {
    private final long startTime = SystemClock.elapsedRealtime();
    private boolean finished;

    public synchronized void finish() {
        if (!finished) {
            finished = true;
            android.util.Log.d("AccountShield", "precheck done in " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        }
    }
}
