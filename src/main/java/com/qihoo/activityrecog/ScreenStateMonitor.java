/*
 * Tracks whether the screen is on from screen-on, screen-off and user-present broadcasts, held in
 * a single flag. startMonitoring registers a new receiver, and stopMonitoring unregisters it and
 * clears the reference, so a second stop does nothing.
 */
package com.qihoo.activityrecog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class ScreenStateMonitor {
    private Context context;
    private ScreenStateReceiver screenReceiver = null;

    /**
     * Starts true, so any read before the first broadcast assumes the screen is on.
     */
    private boolean screenOn = true;

    ScreenStateMonitor(Context context) {
        this.context = context;
    }

    private class ScreenStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                screenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                screenOn = false;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                screenOn = true;
            }
        }
    }

    public void startMonitoring() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenStateReceiver();
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Any exception from unregistering is caught and printed, and the reference stays set if
     * unregistering throws.
     */
    public void stopMonitoring() {
        try {
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
