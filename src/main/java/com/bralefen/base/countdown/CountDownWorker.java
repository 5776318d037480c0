/*
 * Counts down with one Runnable on a main-thread Handler: each run reports the remaining count and
 * reposts itself after the interval, and when the count reaches zero it reports the end once.
 * start cancels any running count first, so only one is ever pending.
 */
package com.bralefen.base.countdown;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down on the main thread: start(count, intervalMs) reports count, count - 1, ... 1 one
 * interval apart, then onCountDownOver. cancel() stops it.
 */
public class CountDownWorker {
    public interface CountDownListener {
        void onCountDown(int countDown);

        void onCountDownOver();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountDownListener listener;
    private int remaining;
    private long intervalMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A count of 0 or less ends at once with no onCountDown call; start(3, 1000) reports
            // 3, 2 and 1 at 0, 1 and 2 s, then the end at 3 s.
            if (remaining <= 0) {
                listener.onCountDownOver();
                return;
            }
            listener.onCountDown(remaining);
            remaining--;
            handler.postDelayed(this, intervalMs);
        }
    };

    public CountDownWorker(CountDownListener listener) {
        this.listener = listener;
    }

    public void start(int count, long intervalMs) {
        cancel();
        this.remaining = count;
        this.intervalMs = intervalMs;
        handler.post(tick);
    }

    public void cancel() {
        // Removes pending ticks only; onCountDownOver is not called on cancel.
        handler.removeCallbacks(tick);
    }
}
