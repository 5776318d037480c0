package com.norbelix.mobile.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Location requests through the location SDK's manager get the device's GPS fixes (the system's, shadowed). */
@RunWith(RobolectricTestRunner.class)
public class QHLocationManagerTest {

    @Test
    public void aSingleRequestEndsWithItsFirstGpsFixAndAContinuousOneRunsUntilRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = app.getSystemService(LocationManager.class);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        QHLocationManager manager = QHLocationManager.getInstance(app);
        QHLocationClientOption option = new QHLocationClientOption();
        option.setNetworkEnabled(false);
        option.setMinTime(0);
        Fixes single = new Fixes();
        Fixes continuous = new Fixes();
        try {
            manager.requestLocation(option, single, null);
            option.setContinuous(true);
            manager.requestLocation(option, continuous, null);

            gpsFix(system, 39.9087, 116.3975);
            assertEquals(1, single.fixes.size());
            QHLocation fix = single.fixes.get(0);
            assertEquals(39.9087, fix.getLatitude(), 1e-9);
            assertEquals(116.3975, fix.getLongitude(), 1e-9);
            assertEquals(1, fix.getType());
            assertEquals("WGS84", fix.getCoorType());

            gpsFix(system, 31.2400, 121.4900);
            assertEquals(1, single.fixes.size());
            assertEquals(2, continuous.fixes.size());
            assertEquals(31.24, continuous.fixes.get(1).getLatitude(), 1e-9);

            manager.removeListener(continuous);
            gpsFix(system, 30.0, 120.0);
            assertEquals(2, continuous.fixes.size());
        } finally {
            manager.release();
        }
    }

    private static void gpsFix(LocationManager system, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(system).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Fixes implements IQHLocationListener {
        final List<QHLocation> fixes = new ArrayList<>();

        @Override
        public void onLocationChanged(QHLocation location) {
            fixes.add(location);
        }

        @Override
        public void onLocationError(int errorCode) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
