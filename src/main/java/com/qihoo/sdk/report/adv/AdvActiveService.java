/*
 * Ties event triggering to the app's foreground state by implementing ActiveStrategy on
 * Application activity lifecycle callbacks. init must run first: it stores the callback and
 * registers a listener whose resume and pause hooks keep the shared resumed flag current, which
 * activate reads before applying its own time gate.
 */
package com.qihoo.sdk.report.adv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.qihoo.sdk.report.common.Utils;

/**
 * Triggers the callback whenever an activity resumes; activate() only triggers
 * while in the foreground and at most once every 30 seconds.
 */
final class AdvActiveService implements ActiveStrategy {

    private AdvCallback callback;

    @Override
    public final void init(final Context context, final AdvCallback callback) {

        // Activity lifecycle callbacks need API 14; on older systems init returns before storing
        // the callback, so resumed stays false and activate never fires.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Utils.logError("AdvServiceActiveImpl", "this os sdk is too low ");
            return;
        }

        this.callback = callback;
        Application app   = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on each resume and cleared on pause, so the app counts as foreground only
                // between a resume and the next pause.
                resumed = true;
                Utils.logDebug("AdvServiceActiveImpl", "onActivityResumed: " + activity.getClass().getSimpleName());
                // This trigger skips the time gate and leaves lastCallTime untouched, so activate
                // is timed only from earlier activate calls.
                callback.onTrigger();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 判断当前是否在前台
     */
    volatile boolean resumed = false;
    /**
     * Starts at 0, so the first activate passes the gate.
     */
    private long lastCallTime = 0;

    @Override
    public void activate() {

        if (!resumed) {
            Utils.logDebug("AdvServiceActiveImpl", "current statue is not resume");
            return;
        }

        if (callback == null) {

            Utils.logDebug("AdvServiceActiveImpl", "call back is null");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a call at 100000 ms fires and stores 100000; one at 120000 ms is dropped, one
        // at 130000 ms fires.
        if (currentTimeMillis - lastCallTime < 30 * 1000) {
            Utils.logDebug("AdvServiceActiveImpl", "调用间隔小时30秒");
            return;
        }
        lastCallTime = currentTimeMillis;
        callback.onTrigger();
    }
}
