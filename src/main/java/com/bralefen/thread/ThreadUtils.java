package com.bralefen.thread;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.utils.JobWorker;

/** Posting work to the main thread, and handing it to a worker thread with execute. */
public class ThreadUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs now when already on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Always queues on the main thread, even when called from it. */
    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postMain(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postOnMain(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void execute(Runnable runnable) {
        JobWorker.execute(runnable);
    }
}
