package com.bralefen.priorityqueue.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A job for the message worker queue. A higher priority runs first; equal priorities run in the
 * order they were queued.
 */
public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {

    public static final int DEFAULT_PRIORITY = 250;

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static Handler mainHandler;

    private final int priority;
    private final long sequence = SEQUENCE.getAndIncrement();

    protected PriorityTask(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(PriorityTask other) {
        if (priority != other.priority) {
            return priority > other.priority ? -1 : 1;
        }
        return Long.compare(sequence, other.sequence);
    }

    /** Runs the code on the main thread. */
    protected static void postToMain(Runnable runnable) {
        synchronized (PriorityTask.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
