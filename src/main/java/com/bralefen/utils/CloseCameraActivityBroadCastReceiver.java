/*
 * Keeps at most one camera screen open through broadcasts that stay inside the app: each screen
 * registers a receiver under its own key, and an opening screen sends ACTION with its key. A
 * receiver whose key differs, or that gets no key, calls its listener, which for activities
 * registered through the static register finishes them. That static register also removes the
 * receiver when the activity is destroyed, so callers need no matching unregister.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Only one camera screen may hold the camera. A camera screen registers under its own key; when
 * another one opens it sends the close broadcast with its key, and every other registered screen
 * is told to close.
 */
public class CloseCameraActivityBroadCastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.bralefen.action.CLOSE_CAMERA_ACTIVITY";
    /**
     * Extra that carries the sender's key; a broadcast without it closes every registered screen,
     * the sender's included.
     */
    private static final String EXTRA_SENDER = "sender";

    public interface Listener {
        void onClose();
    }

    private String mKey;
    /**
     * Set to null by unregister, which onReceive checks, so a released receiver does nothing.
     */
    private Listener mListener;

    /** Closes every registered camera screen except the sender's. */
    public static void sendCloseBroadcast(Context context, String senderKey) {
        Intent intent = new Intent(ACTION).putExtra(EXTRA_SENDER, senderKey);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void notifyClose(Context context, String senderKey) {
        sendCloseBroadcast(context, senderKey);
    }

    /**
     * Registers the activity so that it finishes when another camera screen opens; the
     * registration ends with the activity.
     */
    public static void register(Activity activity, String key) {
        if (activity == null) {
            return;
        }
        CloseCameraActivityBroadCastReceiver receiver = new CloseCameraActivityBroadCastReceiver();
        // Each call makes a new receiver, so registering the same activity twice makes two. The
        // isFinishing check skips a second finish for a screen that is already closing.
        receiver.register(activity, key, () -> {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        });
        // These callbacks exist only to remove the receiver when this activity is destroyed; they
        // then unregister themselves from the Application.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    receiver.unregister(activity);
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    public void register(Context context, String key, Listener listener) {
        mKey = key;
        mListener = listener;
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unregister(Context context) {
        mListener = null;
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String sender = intent.getStringExtra(EXTRA_SENDER);
        // With screens A and B registered under keys "A" and "B", B sends with key "B", so A
        // finishes and B stays. Two screens that share a key never close each other.
        if (mListener != null && (sender == null || !sender.equals(mKey))) {
            mListener.onClose();
        }
    }
}
