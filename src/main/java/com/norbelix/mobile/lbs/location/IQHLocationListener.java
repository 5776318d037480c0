package com.norbelix.mobile.lbs.location;

import android.os.Bundle;

/**
 * Receives the fixes of a location request made through QHLocationManager, on the looper that the
 * request named (the main looper when none).
 */
public interface IQHLocationListener {

    /** A GPS fix (type 1, WGS84) or a fix from the location server (its type and coordinate system). */
    void onLocationChanged(QHLocation location);

    /** The network fix failed: NetworkLocator's error code (20002 no answer, 30004 no cell or Wi-Fi, ...). */
    void onLocationError(int errorCode);

    /** The GPS provider's status, as the system reports it. */
    void onStatusChanged(String provider, int status, Bundle extras);
}
