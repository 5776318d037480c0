/*
 * Owns an array of source surfaces, filled by subclasses, and ties them to the thread that called
 * init. A release on that thread frees each surface and clears the thread, after which init can
 * run again.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

public abstract class SourceBaseSurfacesManager {

    private static final String TAG = "BaseRender.SourceBaseSurfacesManager";
    protected SourceBaseSurface[] mSourceBaseSurfaces;
    private Thread mWorkThread;

    protected Thread getWorkThread() {
        return mWorkThread;
    }

    public int init() {
        // A second init without a release in between fails, even from the same thread.
        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }

        mWorkThread = Thread.currentThread();
        return 0;
    }

    public void release() {
        // Before init mWorkThread is null and never equals the current thread, so release and
        // getSourceBaseSurfaces only log.
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }

        if (mSourceBaseSurfaces != null) {
            for (int i = 0; i < mSourceBaseSurfaces.length; i++) {
                if (mSourceBaseSurfaces[i] != null) {
                    mSourceBaseSurfaces[i].release();
                    mSourceBaseSurfaces[i] = null;
                }
            }
            mSourceBaseSurfaces = null;
        }

        mWorkThread = null;
    }

    public SourceBaseSurface[] getSourceBaseSurfaces() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getSourceBaseSurfaces() error! "
                    + "(mWorkThread != Thread.currentThread())");
            return null;
        }

        // Returns the live array, not a copy, so callers see the slots that release sets to null.
        return mSourceBaseSurfaces;
    }
}
