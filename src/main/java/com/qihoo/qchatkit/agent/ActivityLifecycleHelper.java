/*
 * Reports whether the app is in the foreground or the background to registered listeners. It does
 * this by counting activities that are created but not yet destroyed, and by watching pause and
 * resume callbacks. A pause with no live activities reports background at once. Otherwise a check
 * is posted to the handler 500 ms later, carrying the count at pause time, and any create or
 * resume in between cancels it. Resume reports foreground only when the last reported state was
 * background; lastFgStatus carries that state between the callbacks, the handler and
 * dispatchChangedAction.
 */
package com.qihoo.qchatkit.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qihoo.qchat.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听应用程序前后台状态改变
 */
class ActivityLifecycleHelper {

    final private String TAG = "ActivityLifecycleHelper";
    private final int HANDLER_DELAY_CHECK = 1001;
    /**
     * Activities created minus activities destroyed; the delayed check compares it with the value
     * captured at pause time.
     */
    private int mCreatedCount = 0;
    private static ActivityLifecycleHelper mInstance = null;
    /**
     * Last state sent to listeners; it starts false, so the first resume always reports
     * foreground.
     */
    private boolean lastFgStatus = false;

    private List<ForegroundChangedListener> mChangedListenerList;
    private Handler mHandler;
    private Application mApp;

    Application.ActivityLifecycleCallbacks mCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // A new activity means the app stays visible, so any pending background check is
            // dropped.
            mHandler.removeMessages(HANDLER_DELAY_CHECK);
            mCreatedCount++;
            Logger.i(TAG, "LifecycleCallback onActivityCreated:" + activity.getClass().getName() +
                    ", mCreatedCount:" + mCreatedCount);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mCreatedCount--;
            Logger.i(TAG, "LifecycleCallback onActivityDestroyed:" + activity.getClass().getName()+
                    ", mCreatedCount:" + mCreatedCount);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mCreatedCount == 0) {
                dispatchChangedAction(false);
                Logger.i(TAG, "LifecycleCallback onForeground false");
            } else {
                // The count at pause time travels in arg1; e.g. paused at count 2, if the message
                // is not removed by a create or resume and the count is still 2 after 500 ms,
                // background is reported.
                mHandler.sendMessageDelayed(Message.obtain(mHandler,
                                HANDLER_DELAY_CHECK,
                                mCreatedCount,  //pass mCreatedCount to handler
                                -1),
                        500);
            }
            Logger.i(TAG, "LifecycleCallback onActivityPaused:" + activity.getClass().getName()+
                    ", mCreatedCount:" + mCreatedCount);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // remove delay handler message
            mHandler.removeMessages(HANDLER_DELAY_CHECK);
            if (!lastFgStatus) {
                dispatchChangedAction(true);
                Logger.i(TAG, "LifecycleCallback onForeground true");
            }
            Logger.i(TAG, "LifecycleCallback onActivityResumed:" + activity.getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
    };

    /**
     * Records the new state before notifying, so a resume that comes later compares against it;
     * null entries in the list are skipped.
     */
    private void dispatchChangedAction(boolean isAppForeground) {
        lastFgStatus = isAppForeground;
        for (ForegroundChangedListener listener : mChangedListenerList) {
            if (listener != null) {
                listener.onChanged(isAppForeground);
            }
        }
    }

    /**
     * Creates the shared instance lazily on the first call; later calls return it and ignore the
     * app argument.
     */
    public static ActivityLifecycleHelper getInstance(Application app) {

        if (mInstance == null) {
            mInstance = new ActivityLifecycleHelper(app);
        }
        return mInstance;
    }

    public ActivityLifecycleHelper(Application app) {
        mChangedListenerList = new ArrayList<>();
        // Built without an explicit Looper, so it binds to the Looper of the constructing thread,
        // which must have one; delayed checks run on that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == HANDLER_DELAY_CHECK) {
                    int lastCount = message.arg1;
                    Logger.i(TAG, "LifecycleCallback HANDLER_DELAY_CHECK mCreatedCount:" + mCreatedCount +", lastCount:"+lastCount);
                    // Background when every activity is gone, or when none was created or
                    // destroyed since the pause; e.g. lastCount 2 with the count now 1 sends
                    // nothing.
                    if (mCreatedCount == 0 || mCreatedCount == lastCount) {
                        dispatchChangedAction(false);
                        Logger.i(TAG, "LifecycleCallback onForeground false");
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
        mApp = app;
        if (mApp != null) {
            mApp.registerActivityLifecycleCallbacks(mCallback);
        }
    }

    public void destroy() {

        if (mApp != null) {
            mApp.unregisterActivityLifecycleCallbacks(mCallback);
        }

        if (mChangedListenerList != null) {
            mChangedListenerList.clear();
        }

        // Clears the shared instance only when it is this object, since the public constructor
        // allows other instances.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    public void registerForegroundChangedListener(ForegroundChangedListener l) {

        // Null and already registered listeners are ignored, so each listener is notified once per
        // change.
        if (l == null) return;
        if (mChangedListenerList.contains(l)) return;
        mChangedListenerList.add(l);
    }

    public void unregisterForegroundChangedListener(ForegroundChangedListener l) {

        if (l == null) return;
        if (!mChangedListenerList.contains(l)) return;
        mChangedListenerList.remove(l);
    }

    interface ForegroundChangedListener {

        void onChanged(boolean isAppForeground);
    }
}
