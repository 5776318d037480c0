package com.bralefen.performance;

/**
 * Told on every battery report whether the battery is low and whether it is overheated.
 */
public interface BatteryBroadcastReciverListener {

    void onLowBatteryChanged(boolean isLowBattery);

    void onHealthOverheatChanged(boolean isOverheat);
}
