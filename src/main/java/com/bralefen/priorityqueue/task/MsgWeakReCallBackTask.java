package com.bralefen.priorityqueue.task;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Background work whose result goes back, on the main thread, to an owner held weakly (a view,
 * an activity): onResult while the owner is still there, onResultDropped once it is gone (or is a
 * finishing activity).
 */
public abstract class MsgWeakReCallBackTask<T> extends PriorityTask {

    private final WeakReference<Object> owner;

    public MsgWeakReCallBackTask(Object owner) {
        this(DEFAULT_PRIORITY, owner);
    }

    public MsgWeakReCallBackTask(int priority, Object owner) {
        super(priority);
        this.owner = new WeakReference<>(owner);
    }

    public abstract T doInBackground();

    public abstract void onResult(T result);

    public void onResultDropped(T result) {
    }

    private boolean ownerAlive() {
        Object o = owner.get();
        if (o == null) {
            return false;
        }
        return !(o instanceof Activity) || !((Activity) o).isFinishing();
    }

    @Override
    public final void run() {
        final T result = doInBackground();
        postToMain(() -> {
            if (ownerAlive()) {
                onResult(result);
            } else {
                onResultDropped(result);
            }
        });
    }
}
