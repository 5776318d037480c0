package com.bralefen.video_render;

import com.bribenor.BaseGLRenderer;
import com.nativecore.utils.LogDebug;

import java.util.HashSet;
import java.util.Set;

/**
 * The GL renderer shared by the views that draw a virtual image: made and started by the first
 * view that asks, each view registering under its key (its hashCode), and released when the last
 * key is released.
 */
public class SingleBaseGlRenderer extends BaseGLRenderer {
    private static final String TAG = "SingleBaseGlRenderer";

    private static SingleBaseGlRenderer mInstance = null;

    private final Set<Integer> mKeys = new HashSet<>();

    private SingleBaseGlRenderer() {
    }

    /** The shared renderer, or null when it cannot start (a later call retries). */
    public static synchronized SingleBaseGlRenderer getInstance(int key) {
        if (mInstance == null) {
            SingleBaseGlRenderer renderer = new SingleBaseGlRenderer();
            if (renderer.init(false, null) < 0) {
                LogDebug.e(TAG, "getInstance() error! init failed");
                renderer.release();
                return null;
            }
            mInstance = renderer;
        }
        mInstance.mKeys.add(key);
        return mInstance;
    }

    /** Unknown keys are ignored; the renderer goes when its last key does. */
    public static synchronized void releaseInstance(int key) {
        if (mInstance != null && mInstance.mKeys.remove(key) && mInstance.mKeys.isEmpty()) {
            mInstance.release();
            mInstance = null;
        }
    }
}
