package com.bralefen.proom;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The party room's own worker: its layout and data tasks run one after another, in the order they
 * are submitted, each result handed back on the main thread.
 */
public final class ProomJobWorker {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "proom-worker");
        t.setDaemon(true);
        return t;
    });

    private ProomJobWorker() {
    }

    public static <T> Future<?> submit(final JobWorker.Task<T> task) {
        task.onStart();
        return WORKER.submit(() -> {
            final T result;
            try {
                result = task.doInBackground();
            } catch (Exception e) {
                LivingLog.logErrorWithThrowable("proom-worker", "task failed", e);
                return;
            }
            MAIN.post(() -> task.onComplete(result));
        });
    }
}
