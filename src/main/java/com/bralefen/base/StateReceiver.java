package com.bralefen.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears the media self-test report its state ("com.bralefen.state"). When the test is over the
 * receiver removes itself.
 */
public class StateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(MediaAutoTestService.EXTRA_STATE);
        Log.i("MediaAutoTest", "state " + state + " " + intent.getStringExtra(MediaAutoTestService.EXTRA_RESULT));
        if (MediaAutoTestService.STATE_FINISHED.equals(state)) {
            try {
                context.getApplicationContext().unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // registered elsewhere or already removed
            }
        }
    }
}
