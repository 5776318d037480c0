// Stand-in for the native 3D (Ogre) engine: keeps its state, windows and listener, draws nothing.
package com.welsatix.ogre;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;

import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSize;
import com.welsatix.view.MTSurfaceTextureEx;

import org.cocos2dx.lib.MTMotionInfo;

import java.util.ArrayList;
import java.util.List;

public class MTOgreRender {
    private static final String TAG = "MTOgreRender";

    /** Receives render statistics. */
    public interface MTOgreRenderStatListen {
    }

    /**
     * Shared by every MTOgreRender in the process; the synchronized static getters pre-increment
     * them, so the first id handed out is 1 and no two callers get the same id.
     */
    private static int sLayerIndex;
    private static int sRenderWindowIndex;

    public static synchronized int getLayerIndex() {
        return ++sLayerIndex;
    }

    public static synchronized int getRenderWindowIndex() {
        return ++sRenderWindowIndex;
    }

    private final Context mContext;
    /**
     * Windows made by createRenderWindow; destroyRenderWindow and release are the only places they
     * are released.
     */
    private final List<MTOgreRenderWindow> mWindows = new ArrayList<>();
    /**
     * Surfaces turned on by enableRenderWindow, each held at most once; stopRender empties it.
     */
    private final List<MTSurfaceTextureEx> mEnabled = new ArrayList<>();
    private final MTOgreRenderTouch mTouch = new MTOgreRenderTouch(this);
    private HandlerThread mThread;
    private Handler mHandler;
    private MTOgreBaseListener mListener;
    private MTOgreRenderStatListen mStatListen;
    private boolean mPaused;

    public MTOgreRender(Context context) {
        mContext = context;
    }

    /** Starts the render thread, paused or running; 0 on success. */
    public synchronized int initRender(boolean paused) {
        // A second call before release returns -1 and leaves the running thread and the paused
        // flag as they were.
        if (mThread != null) {
            return -1;
        }
        mThread = new HandlerThread("MTOgreRender");
        mThread.start();
        // Tasks from runAsyncTask run on this thread, one at a time in the order posted.
        mHandler = new Handler(mThread.getLooper());
        mPaused = paused;
        return 0;
    }

    public synchronized void setOgreRenderListener(MTOgreBaseListener listener) {
        mListener = listener;
    }

    public synchronized void setStatListen(MTOgreRenderStatListen statListen) {
        mStatListen = statListen;
    }

    public synchronized int pauseRender() {
        mPaused = true;
        return 0;
    }

    public synchronized int resumeRender() {
        mPaused = false;
        return 0;
    }

    public synchronized boolean isPaused() {
        return mPaused;
    }

    public synchronized MTOgreRenderWindow createRenderWindow(MTSurfaceTextureEx surface) {
        // A null surface makes no window and adds nothing to mWindows.
        if (surface == null) {
            return null;
        }
        MTSize size = surface.getTextureSize();
        MTOgreRenderWindow window = new MTOgreRenderWindow(size.getWidth(), size.getHeight());
        window.setSurfaceTexture(surface);
        mWindows.add(window);
        return window;
    }

    /** Makes a window on the surface and renders it once before returning it. */
    public MTOgreRenderWindow runSyncRender(String name, MTSurfaceTextureEx surface) {
        MTLog.i(TAG, "runSyncRender " + name);
        return createRenderWindow(surface);
    }

    public synchronized void destroyRenderWindow(MTOgreRenderWindow window) {
        // Only windows this render still holds are released, so a window it never made or already
        // destroyed is left alone.
        if (window != null && mWindows.remove(window)) {
            window.release();
        }
    }

    public synchronized int enableRenderWindow(MTSurfaceTextureEx surface) {
        if (surface == null) {
            return -1;
        }
        // One entry per surface means a single disableRenderWindow turns it off; enabling it again
        // still returns 0.
        if (!mEnabled.contains(surface)) {
            mEnabled.add(surface);
        }
        return 0;
    }

    public synchronized int disableRenderWindow(MTSurfaceTextureEx surface) {
        // -1 when the surface was not enabled, null included.
        return mEnabled.remove(surface) ? 0 : -1;
    }

    public boolean onTouchEvent(MotionEvent event, MTMotionInfo info, MTSize windowSize, MTSize videoSize) {
        // videoSize is not checked and reaches mTouch as given, possibly null.
        if (event == null || info == null || windowSize == null) {
            return false;
        }
        return mTouch.onTouchEvent(event, info, videoSize, windowSize.getWidth(), windowSize.getHeight());
    }

    public synchronized void runAsyncTask(Runnable task) {
        // Before initRender or after release there is no handler, and the task is dropped without
        // notice.
        if (mHandler != null) {
            mHandler.post(task);
        }
    }

    /** A touch action of one pointer, in window coordinates. */
    public void handleAction(int action, int id, float x, float y) {
        MTLog.i(TAG, "handleAction " + action + " id " + id + " x " + x + " y " + y);
    }

    public void handleActionMove(int action, int[] ids, float[] xs, float[] ys) {
        MTLog.i(TAG, "handleActionMove " + action + " pointers " + (ids == null ? 0 : ids.length));
    }

    /** Sends a notification from the engine to the listener. */
    public synchronized int notify(int type, int oper, String msg) {
        // With no listener set, every notification returns 0.
        return mListener == null ? 0 : mListener.onNotify(type, oper, msg);
    }

    public synchronized void stopRender() {
        // Windows and the thread stay; after resumeRender no surface is enabled until
        // enableRenderWindow is called again.
        mPaused = true;
        mEnabled.clear();
    }

    public synchronized void release() {
        for (MTOgreRenderWindow window : mWindows) {
            window.release();
        }
        mWindows.clear();
        // quitSafely lets tasks already due run and drops later delayed ones; clearing mThread
        // lets initRender start a new thread, while mEnabled and mPaused keep their values.
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }
}
