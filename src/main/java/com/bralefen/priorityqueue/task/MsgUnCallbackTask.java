package com.bralefen.priorityqueue.task;

/**
 * Background work with no result to hand back.
 */
public abstract class MsgUnCallbackTask extends PriorityTask {

    public MsgUnCallbackTask() {
        this(DEFAULT_PRIORITY);
    }

    public MsgUnCallbackTask(int priority) {
        super(priority);
    }

    public abstract void asyncInvoke();

    @Override
    public final void run() {
        asyncInvoke();
    }
}
