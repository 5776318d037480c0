/*
 * Shows the next item of a switcher every interval ms on the main thread. start posts one tick
 * after a delay, and each tick shows an item and posts itself again. stop clears the flag and
 * removes any pending tick.
 */
package com.bralefen.views.switcher;

import android.os.Handler;
import android.os.Looper;

/**
 * Drives a CustomViewSwitcher: while started it shows the next item every interval ms.
 */
public class SwitcherWrapper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CustomViewSwitcher<?> switcher;
    private long interval = 3000;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With the flag off or no switcher set, the chain ends here and nothing is posted
            // again.
            if (!running || switcher == null) {
                return;
            }
            switcher.showNextItem();
            handler.postDelayed(this, interval);
        }
    };

    public void setSwitcher(CustomViewSwitcher<?> switcher) {
        this.switcher = switcher;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void start() {
        // Calling stop first means a second start still leaves only one tick chain.
        stop();
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
