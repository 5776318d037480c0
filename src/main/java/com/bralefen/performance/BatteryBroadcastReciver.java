/*
 * Registers for battery-changed broadcasts as soon as it is built. On each broadcast it computes
 * two flags and passes both to the current listener: low (charge at or below 15 percent of the
 * reported scale and not charging or full) and overheated (health reported as overheat). The
 * listener can be replaced at any time, and both calls happen on every broadcast, even when
 * nothing changed.
 */
package com.bralefen.performance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery while broadcasting: low (at most {@link #LOW_PERCENT} percent and not
 * charging) and overheated, for the live screen's eco mode. It listens from creation until
 * {@link #release()}.
 */
public class BatteryBroadcastReciver extends BroadcastReceiver {

    public static final int LOW_PERCENT = 15;

    private final Context context;
    private volatile BatteryBroadcastReciverListener listener;
    private boolean registered;

    public BatteryBroadcastReciver(Context context) {
        // Registering on the application context lets the receiver outlive a passed-in activity,
        // and release() must unregister from this same context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registered = true;
    }

    public void setListener(BatteryBroadcastReciverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // The volatile field is read once into a local, so a release() on another thread between
        // the null check and the calls cannot cause a null dereference.
        BatteryBroadcastReciverListener l = listener;
        if (l == null || intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Compared without division: level 15 of scale 100 gives 1500 <= 1500, so low; level 16
        // gives 1600, so not low. A missing level (-1) or a non-positive scale never counts as
        // low.
        boolean low = level >= 0 && scale > 0 && level * 100 <= LOW_PERCENT * scale && !charging;
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        l.onLowBatteryChanged(low);
        l.onHealthOverheatChanged(health == BatteryManager.BATTERY_HEALTH_OVERHEAT);
    }

    /**
     * Safe to call more than once, since the flag stops a second unregister.
     */
    public void release() {
        listener = null;
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
