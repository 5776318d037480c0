package com.nativecore.utils;

import android.os.SystemClock;

/** Logs at most one line per interval, for per-frame code. */
public class IntervalLog {

    private final long mIntervalMs;
    private long mLast = -1;

    public IntervalLog(long intervalMs) {
        mIntervalMs = intervalMs;
    }

    public void Logi(String tag, String msg) {
        long now = SystemClock.elapsedRealtime();
        if (mLast < 0 || now - mLast >= mIntervalMs) {
            mLast = now;
            LogDebug.i(tag, msg);
        }
    }
}
