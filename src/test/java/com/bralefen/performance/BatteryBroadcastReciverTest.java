/*
 * Checks the battery receiver's two callbacks over a run of battery broadcasts, and that release
 * stops them. Each delivered broadcast gives one low-battery callback and then one overheat
 * callback, recorded in order in a list. Broadcasts are sent through the application and run when
 * the main looper is idled.
 */
package com.bralefen.performance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryBroadcastReciverTest {

    /**
     * Scale is fixed at 100, so the level reads directly as a percent.
     */
    private static Intent battery(int level, int status, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health);
    }

    @Test
    public void lowMeansAtMostFifteenPercentNotChargingOverheatFromHealthNothingAfterRelease() {
        final List<String> seen = new ArrayList<>();
        BatteryBroadcastReciver receiver = new BatteryBroadcastReciver(RuntimeEnvironment.getApplication());
        receiver.setListener(new BatteryBroadcastReciverListener() {
            @Override
            public void onLowBatteryChanged(boolean isLowBattery) {
                seen.add("low " + isLowBattery);
            }

            @Override
            public void onHealthOverheatChanged(boolean isOverheat) {
                seen.add("hot " + isOverheat);
            }
        });
        // 15 % discharging is low, and overheat health is hot. 10 % charging is not low even
        // though it is below 15. 16 % discharging is not low.
        RuntimeEnvironment.getApplication().sendBroadcast(battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        RuntimeEnvironment.getApplication().sendBroadcast(battery(10, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        RuntimeEnvironment.getApplication().sendBroadcast(battery(16, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("low true", "hot true", "low false", "hot false", "low false", "hot false"), seen);

        // After release, a 5 % discharging battery, which would read low, adds nothing, so the
        // list keeps its six entries.
        receiver.release();
        RuntimeEnvironment.getApplication().sendBroadcast(battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, seen.size());
    }
}
