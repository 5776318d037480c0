package com.utils.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs timer tasks on its own thread at a fixed rate (frame ticks of the renderers). */
public class BaseTimer {

    private ScheduledExecutorService mExecutor;

    /** Runs task after delayMs and then every periodMs, until release. */
    public synchronized void schedule(BaseTimerTask task, long delayMs, long periodMs) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "BaseTimer");
                t.setDaemon(true);
                return t;
            });
        }
        mExecutor.scheduleAtFixedRate(task, delayMs, Math.max(1, periodMs), TimeUnit.MILLISECONDS);
    }

    /** Stops all tasks; a running one finishes first. */
    public synchronized void release() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }
}
