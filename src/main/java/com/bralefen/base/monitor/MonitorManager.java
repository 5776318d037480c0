/*
 * One shared instance runs a daemon timer that, a minute after start and every minute after that,
 * logs a warning when used heap exceeds 85% of the maximum heap. start is synchronized and does
 * nothing once a timer exists.
 */
package com.bralefen.base.monitor;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/** Watches the app's memory once a minute and warns when the heap is nearly full. */
public class MonitorManager {
    public static final MonitorManager INSTANCE = new MonitorManager();

    private static final long PERIOD_MS = 60 * 1000;
    private static final double WARN_RATIO = 0.85;
    private Timer timer;

    private MonitorManager() {
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("MonitorManager", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Runtime runtime = Runtime.getRuntime();
                long used = runtime.totalMemory() - runtime.freeMemory();
                // Used heap is total minus free; with a 256 MB maximum, the warning begins above
                // 217.6 MB, and the MB figures are truncated.
                if (used > runtime.maxMemory() * WARN_RATIO) {
                    Log.w("MonitorManager", "heap " + used / 1024 / 1024 + " of " + runtime.maxMemory() / 1024 / 1024 + " MB");
                }
            }
        }, PERIOD_MS, PERIOD_MS);
    }
}
