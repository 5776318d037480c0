package com.bralefen.manager;

import android.app.Activity;

import com.bralefen.base.disturb.DialogDisturbWatcher;

/**
 * Lets the home page show its queued dialogs one after another once it is ready: the dialogs
 * held back by the do-not-disturb watcher are shown from start() on, and not after release().
 */
public class DialogQueueManager {
    /** Told when the queue has been started for the page. */
    public interface OnDialogQueueListener {
        default void onDialogQueueStarted() {
        }
    }

    private final Activity activity;
    private OnDialogQueueListener listener;
    private boolean started;

    public DialogQueueManager(Activity activity, OnDialogQueueListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        if (started || activity.isFinishing()) {
            return;
        }
        started = true;
        DialogDisturbWatcher.getInstance().checkPending();
        if (listener != null) {
            listener.onDialogQueueStarted();
        }
    }

    public void release() {
        started = false;
        listener = null;
    }
}
