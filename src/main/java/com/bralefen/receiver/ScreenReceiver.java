/*
 * Keeps the last screen-off or screen-on broadcast in a static flag that any thread can read
 * through isScreenOn; other actions and a null intent leave it unchanged.
 */
package com.bralefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows whether the screen is on, for the main screen that registers it.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Starts true, so it reads on until a screen-off broadcast arrives.
     */
    private static volatile boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOn = true;
        }
    }

    public static boolean isScreenOn() {
        return screenOn;
    }
}
