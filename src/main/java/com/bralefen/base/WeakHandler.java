package com.bralefen.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its callback weakly, so a pending message does not keep an activity, view
 * or fragment alive. Once the callback is collected, its messages are dropped.
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);

        /** A timeout the handler's messages ran into; what follows is the implementer's. */
        default void onTimeout() {
        }
    }

    private final WeakReference<IHandler> mCallback;

    /** Bound to the calling thread's looper. */
    public WeakHandler(IHandler callback) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        mCallback = new WeakReference<>(callback);
    }

    public WeakHandler(IHandler callback, Looper looper) {
        super(looper);
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler callback = mCallback.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
