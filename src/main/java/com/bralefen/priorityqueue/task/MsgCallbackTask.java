package com.bralefen.priorityqueue.task;

/**
 * Background work whose result is handed to the main thread: onUIThreadResponse with the result,
 * or onError (with null) when the work threw.
 */
public abstract class MsgCallbackTask<T> extends PriorityTask {

    public MsgCallbackTask() {
        this(DEFAULT_PRIORITY);
    }

    public MsgCallbackTask(int priority) {
        super(priority);
    }

    public abstract T asyncInvoke();

    public abstract void onUIThreadResponse(T result);

    public void onError(T result) {
    }

    @Override
    public final void run() {
        T result;
        try {
            result = asyncInvoke();
        } catch (RuntimeException e) {
            postToMain(() -> onError(null));
            return;
        }
        final T value = result;
        postToMain(() -> onUIThreadResponse(value));
    }
}
