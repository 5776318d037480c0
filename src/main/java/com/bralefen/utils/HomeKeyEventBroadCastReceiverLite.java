/*
 * Turns the close-system-dialogs broadcast into a listener call only when its "reason" extra
 * equals "homekey". The two constants are package-private because
 * HomeKeyAndLockScreenEventBroadCastReceiverLite matches Home with them too.
 */
package com.bralefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS; tells the listener when the user pressed Home
 * (reason "homekey").
 */
public class HomeKeyEventBroadCastReceiverLite extends BroadcastReceiver {

    static final String EXTRA_REASON = "reason";
    static final String REASON_HOME = "homekey";

    public interface Listener {
        void onHomeKeyPressed();
    }

    private final Listener mListener;

    public HomeKeyEventBroadCastReceiverLite(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant makes a missing extra (null) simply not match. A null
        // listener is checked last and means the event is dropped.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && REASON_HOME.equals(intent.getStringExtra(EXTRA_REASON)) && mListener != null) {
            mListener.onHomeKeyPressed();
        }
    }
}
