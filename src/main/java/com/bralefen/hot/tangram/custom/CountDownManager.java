package com.bralefen.hot.tangram.custom;

import android.os.SystemClock;

/**
 * The shared countdown clock of the activity corner marks: it holds the server's time (seconds,
 * from each server answer) and when it was taken, and counts the screens that use it (each start
 * needs its stop).
 */
public class CountDownManager {
    private static final CountDownManager INSTANCE = new CountDownManager();

    private long serverTimeSec;
    private long setAtElapsedMs;
    private int users;

    private CountDownManager() {
    }

    public static CountDownManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateServerTime(long timeSec) {
        serverTimeSec = timeSec;
        setAtElapsedMs = SystemClock.elapsedRealtime();
    }

    /** The server's time now in seconds: the last server time plus what has passed since; the
     * device clock until the server has answered. */
    public synchronized long getServerTimeSec() {
        if (setAtElapsedMs == 0) {
            return System.currentTimeMillis() / 1000;
        }
        return serverTimeSec + (SystemClock.elapsedRealtime() - setAtElapsedMs) / 1000;
    }

    public synchronized void start() {
        users++;
    }

    public synchronized void stop() {
        if (users > 0) {
            users--;
        }
    }
}
