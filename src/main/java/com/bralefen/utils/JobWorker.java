package com.bralefen.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app's background work. A Task computes its result in doInBackground on a worker
 * thread and gets it back in onComplete on the main thread; submit uses the compute pool,
 * submit_IO the pool for disk and network work, submitOnUiThread runs the whole task on the main
 * thread.
 */
public class JobWorker {

    private static final String TAG = "JobWorker";

    public abstract static class Task<T> {
        /** Runs on the submitting thread before the work is queued (e.g. to show a loading view). */
        public void onStart() {
        }

        /** May fail with the disk / network / JSON errors of its work; the task then ends there. */
        public T doInBackground() throws IOException, JSONException {
            return null;
        }

        public void onComplete(T result) {
        }
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sCompute = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), factory("job-compute"));
    private static final ExecutorService sIO = Executors.newCachedThreadPool(factory("job-io"));

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    private static <T> Runnable background(Task<T> task) {
        return () -> {
            T result;
            try {
                result = task.doInBackground();
            } catch (IOException | JSONException | RuntimeException e) {
                LivingLog.logErrorWithThrowable(TAG, "task failed", e);
                return;
            }
            sMainHandler.post(() -> task.onComplete(result));
        };
    }

    public static <T> Future<?> submit(Task<T> task) {
        task.onStart();
        return sCompute.submit(background(task));
    }

    public static <T> Future<?> submit_IO(Task<T> task) {
        task.onStart();
        return sIO.submit(background(task));
    }

    public static Future<?> submit_IO(Runnable runnable) {
        return sIO.submit(runnable);
    }

    public static void execute(Runnable runnable) {
        sCompute.execute(runnable);
    }

    /** Runs doInBackground and onComplete on the main thread, now if already there. */
    public static <T> void submitOnUiThread(Task<T> task) {
        Runnable run = () -> {
            T result;
            try {
                result = task.doInBackground();
            } catch (IOException | JSONException e) {
                LivingLog.logErrorWithThrowable(TAG, "task failed", e);
                return;
            }
            task.onComplete(result);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            sMainHandler.post(run);
        }
    }
}
