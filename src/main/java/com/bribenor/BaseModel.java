package com.bribenor;

import com.nativecore.utils.LogDebug;

/**
 * Shared data (a mesh, a lookup texture...) that renders of one GL thread draw with. It belongs to
 * the thread that called init() and keeps its GL objects while that thread's context lives.
 */
public abstract class BaseModel {
    private static final String TAG = "BaseModel";

    private Thread mWorkThread;

    public int init() {
        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }
        mWorkThread = Thread.currentThread();
        return 0;
    }

    protected Thread getWorkThread() {
        return mWorkThread;
    }

    /** Called on the work thread once its EGL context is current. */
    protected abstract void onInitGLResource();

    /** Called on the work thread before its EGL context goes away. */
    protected abstract void onReleaseGLResource();

    public void release() {
        if (mWorkThread != null && mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }
        onReleaseGLResource();
        mWorkThread = null;
    }
}
