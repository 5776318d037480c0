package com.qihoo.qchatkit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a piece of work off the main thread and hands its result (or its failure) to a callback
 * on that worker thread; callers post view changes to the main thread themselves.
 */
public class AsyncHelper {
    public interface AsyncRunnable {
        Object run();
    }

    public interface AsyncCallback {
        void onFailure(int errCode, String msg);

        void onSuccess(Object obj);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "qchatkit-async");
        thread.setDaemon(true);
        return thread;
    });

    public static void asyncRun(final AsyncRunnable runnable, final AsyncCallback callback) {
        EXECUTOR.execute(() -> {
            Object result;
            try {
                result = runnable.run();
            } catch (RuntimeException e) {
                if (callback != null) {
                    callback.onFailure(-1, e.toString());
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }
}
