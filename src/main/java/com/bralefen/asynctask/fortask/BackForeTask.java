/*
 * Runs onBackground through JobWorker.execute, then posts onForeground to the main looper, so
 * foreground work starts only after background work has returned.
 */
package com.bralefen.asynctask.fortask;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.utils.JobWorker;

public abstract class BackForeTask {
    /**
     * Shared by every task and bound to the main looper, so onForeground runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute() {
        JobWorker.execute(new Runnable() {
            @Override
            public void run() {
                onBackground();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onForeground();
                    }
                });
            }
        });
    }

    protected abstract void onBackground();

    protected abstract void onForeground();
}
