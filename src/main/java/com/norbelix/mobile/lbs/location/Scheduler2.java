package com.norbelix.mobile.lbs.location;

import android.os.Handler;

/**
 * Runs a job on a handler now and then again every interval while it succeeds; after a failure the
 * next run comes sooner (2 s, doubling each failure up to the interval). reset() puts that retry
 * delay back to its start.
 */
class Scheduler2 {
    static final long FIRST_RETRY_DELAY = 2000L;

    interface Job {
        /** True when the run did its work. */
        boolean run();
    }

    private final Handler handler;
    private final Job job;
    private long interval;
    private long retryDelay = FIRST_RETRY_DELAY;
    private boolean running;

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long next;
            if (job.run()) {
                reset();
                next = interval;
            } else {
                next = Math.min(retryDelay, interval);
                retryDelay = Math.min(retryDelay * 2, interval);
            }
            if (running) {
                handler.postDelayed(this, next);
            }
        }
    };

    Scheduler2(Handler handler, Job job) {
        this.handler = handler;
        this.job = job;
    }

    void start(long interval) {
        stop();
        this.interval = interval;
        this.running = true;
        handler.post(runner);
    }

    void stop() {
        running = false;
        handler.removeCallbacks(runner);
    }

    void reset() {
        retryDelay = FIRST_RETRY_DELAY;
    }
}
