package com.bralefen.timesource;

import android.os.SystemClock;

/**
 * A named pace-maker for frame animations: isStepDue() says whether the next step is due (one step every
 * 130 ms of real time, however often frames are drawn), restart() starts counting again from now, release()
 * stops it (no step is due any more).
 */
public class TimeSource {

    /** Length of one animation step. */
    public static final long STEP_MS = 130;

    private final String name;
    private long lastStep;
    private boolean released;

    public TimeSource(String name) {
        this.name = name;
        this.lastStep = SystemClock.uptimeMillis();
    }

    /** True (once) when a step has come due since the last one. */
    public synchronized boolean isStepDue() {
        if (released) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (now - lastStep >= STEP_MS) {
            lastStep += STEP_MS * ((now - lastStep) / STEP_MS);
            return true;
        }
        return false;
    }

    /** Starts counting steps again from now. */
    public synchronized void restart() {
        released = false;
        lastStep = SystemClock.uptimeMillis();
    }

    /** Stops the source. */
    public synchronized void release() {
        released = true;
    }

    public String getName() {
        return name;
    }
}
