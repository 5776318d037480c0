/*
 * Tests QHLocationManager.requestLocation in two setups. In the first, network is off and the
 * shadowed system LocationManager feeds GPS fixes. In the second, GPS is off and a StandInServer
 * answers for the Wi-Fi scan it is given. Each request reports to a Fixes listener, which records
 * fixes and error codes in arrival order. Every test calls manager.release() in finally.
 */
package com.norbelix.mobile.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.server.StandInServer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Location requests through the location SDK's manager get the device's GPS fixes (the system's,
 * shadowed) and network fixes from the location service (the server stand-in) for the Wi-Fi around.
 */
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
        // Network is disabled so that the simulated GPS fixes are the only source.
        option.setNetworkEnabled(false);
        option.setMinTime(0);
        Fixes single = new Fixes();
        Fixes continuous = new Fixes();
        try {
            manager.requestLocation(option, single, null);
            // One option object serves both requests. The single listener's expected one fix shows
            // that the first request keeps the non-continuous setting it was made with.
            option.setContinuous(true);
            manager.requestLocation(option, continuous, null);

            // The first fix reaches both listeners. The single one sees it with the given
            // coordinates, type 1 and WGS84.
            gpsFix(system, 39.9087, 116.3975);
            assertEquals(1, single.fixes.size());
            QHLocation fix = single.fixes.get(0);
            assertEquals(39.9087, fix.getLatitude(), 1e-9);
            assertEquals(116.3975, fix.getLongitude(), 1e-9);
            assertEquals(1, fix.getType());
            assertEquals("WGS84", fix.getCoorType());

            // The single request ended with its first fix and stays at one. The continuous one
            // grows to two.
            gpsFix(system, 31.2400, 121.4900);
            assertEquals(1, single.fixes.size());
            assertEquals(2, continuous.fixes.size());
            assertEquals(31.24, continuous.fixes.get(1).getLatitude(), 1e-9);

            // Once its listener is removed, the continuous request gets nothing from the third
            // fix.
            manager.removeListener(continuous);
            gpsFix(system, 30.0, 120.0);
            assertEquals(2, continuous.fixes.size());
        } finally {
            manager.release();
        }
    }

    @Test
    public void aNetworkFixComesFromTheLocationServiceForTheWifiAround() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This test also grants READ_PHONE_STATE alongside fine location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        // The scan reports the BSSID with colons and capitals, but the wifiPlaces record below is
        // keyed "aabbcc000001". The lookup matches only in that lowercased, colon-free form.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scan("AA:BB:CC:00:00:01", "Office")));
        StandInServer server = StandInServer.start().useForApp();
        // The store's secret for "lbs-key" is the same pair passed to sdk.init below.
        server.store().put("lbsKeys", "lbs-key", JsonParser.parseString("{\"secret\":\"lbs-secret\"}").getAsJsonObject());
        // This record supplies what the fix must carry: the location, radius 35 as the accuracy,
        // and the city. The test expects type 4 for a fix from this path.
        server.store().put("wifiPlaces", "aabbcc000001", JsonParser.parseString("{\"type\":1,\"location\":[31.2304,121.4737],"
                + "\"radius\":35,\"country\":\"中国\",\"city\":\"上海市\",\"coor_type\":\"GCJ02\"}").getAsJsonObject());
        QHLocationManager.sdk.init(app, "lbs-key", "lbs-secret");
        QHLocationManager manager = QHLocationManager.getInstance(app);
        QHLocationClientOption option = new QHLocationClientOption();
        option.setGpsEnabled(false);
        Fixes listener = new Fixes();
        try {
            manager.requestLocation(option, listener, null);
            waitFor(listener);
            // The message prints any error codes received, so a missing fix shows why.
            assertEquals(listener.errors.toString(), 1, listener.fixes.size());
            QHLocation fix = listener.fixes.get(0);
            assertEquals(31.2304, fix.getLatitude(), 1e-9);
            assertEquals(121.4737, fix.getLongitude(), 1e-9);
            assertEquals(35f, fix.getAccuracy(), 1e-6);
            assertEquals(4, fix.getType());
            assertEquals("上海市", fix.getAddress().getCity());

            // the device moves where the service knows no Wi-Fi: its no-fix status reaches the listener as 30008
            shadowOf(wifiManager).setScanResults(Collections.singletonList(scan("AA:BB:CC:00:00:02", "Cafe")));
            // The clock moves 4 seconds before the scan is announced, as in WifiScanReceiverTest;
            // the new scan then reaches the manager through the broadcast.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            manager.requestLocation(option, listener, null);
            waitFor(listener);
            // The fix count stays at 1, and only the error list grows.
            assertEquals(1, listener.fixes.size());
            assertEquals(Collections.singletonList(30008), listener.errors);
        } finally {
            manager.release();
            server.stop();
        }
    }

    /**
     * Counts fixes plus errors first, then polls up to 200 times at 50 ms (about 10 seconds) until
     * either list grows. On timeout it ends quietly, and the caller's assertions fail with the
     * counts.
     */
    private static void waitFor(Fixes listener) throws InterruptedException {
        int before = listener.fixes.size() + listener.errors.size();
        for (int i = 0; i < 200 && listener.fixes.size() + listener.errors.size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a scan result with a fixed level of -50 dBm, so every scan looks equally strong.
     */
    private static ScanResult scan(String bssid, String ssid) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.level = -50;
        return result;
    }

    /**
     * Stamps the fix with the current wall-clock and elapsed-realtime times, so it reads as fresh.
     * Idling the main looper makes the listener callbacks run before this returns, so callers can
     * assert straight after.
     */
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

    /**
     * The status callback is ignored, and only fixes and error codes are kept.
     */
    private static class Fixes implements IQHLocationListener {
        final List<QHLocation> fixes = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onLocationChanged(QHLocation location) {
            fixes.add(location);
        }

        @Override
        public void onLocationError(int errorCode) {
            errors.add(errorCode);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
