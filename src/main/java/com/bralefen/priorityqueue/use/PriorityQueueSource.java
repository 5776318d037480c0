package com.bralefen.priorityqueue.use;

import android.util.Log;

import com.bralefen.priorityqueue.task.PriorityTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one worker that runs message and contact jobs (database reads and writes) off the main
 * thread, one at a time, highest priority first.
 */
public final class PriorityQueueSource {

    private static final String TAG = "PriorityQueueSource";

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "msg-priority-queue");
                t.setDaemon(true);
                return t;
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private PriorityQueueSource() {
    }

    public static void submit(final PriorityTask task) {
        if (task == null) {
            return;
        }
        EXECUTOR.execute(new Job(task));
    }

    /** Keeps the task's order in the queue and stops one failing task from ending the worker. */
    private static final class Job implements Runnable, Comparable<Job> {
        final PriorityTask task;

        Job(PriorityTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Throwable e) {
                Log.e(TAG, "task failed", e);
            }
        }

        @Override
        public int compareTo(Job other) {
            return task.compareTo(other.task);
        }
    }
}
