/*
 * Turns two system broadcasts, screen off and the Home-key close of system dialogs, into one
 * listener call. It reuses the extra name and reason value of HomeKeyEventBroadCastReceiverLite,
 * so both receivers detect Home the same way. It registers nothing itself.
 */
package com.bralefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the listener when the user pressed Home (ACTION_CLOSE_SYSTEM_DIALOGS with reason
 * "homekey") or the screen went off.
 */
public class HomeKeyAndLockScreenEventBroadCastReceiverLite extends BroadcastReceiver {

    public interface Listener {
        void onHomeKeyOrLockScreen();
    }

    private final Listener mListener;

    public HomeKeyAndLockScreenEventBroadCastReceiverLite(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null) {
            return;
        }
        String action = intent.getAction();
        // Screen-off fires regardless of extras. Close-dialogs fires only when the reason is
        // "homekey"; any other reason is ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(action)
                || (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                && HomeKeyEventBroadCastReceiverLite.REASON_HOME.equals(intent.getStringExtra(HomeKeyEventBroadCastReceiverLite.EXTRA_REASON)))) {
            mListener.onHomeKeyOrLockScreen();
        }
    }
}
