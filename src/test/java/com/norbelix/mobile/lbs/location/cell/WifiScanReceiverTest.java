/*
 * Shows that HotspotManager refreshes its hotspot list only when the system broadcasts that Wi-Fi
 * scan results are available. A new scan alone does not refresh it, and neither does the passing
 * of time. The test changes the shadowed scan results and advances the clock, reading the list
 * after each step through hotspotScanOk.
 */
package com.norbelix.mobile.lbs.location.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Collections;

/** The location helper's Wi-Fi hotspots (what the scene SDK's reporter sends) follow the scans that the system announces. */
@RunWith(RobolectricTestRunner.class)
public class WifiScanReceiverTest {

    @Test
    public void aNewScanIsReadOnlyOnceTheSystemAnnouncesIt() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        ShadowWifiManager wifi = shadowOf(wifiManager);
        wifi.setScanResults(Collections.singletonList(scan("AA:BB:CC:00:00:01", "Office")));
        HotspotManager hotspots = new HotspotManager(app); // as ActivityReporter makes and starts it
        hotspots.start();
        // Right after start(), the hotspot list already holds the scan that was set before start.
        assertEquals("aabbcc000001", firstHotspot(hotspots));

        // the device sees another hotspot; until the system says a scan finished, the last collection stands
        wifi.setScanResults(Collections.singletonList(scan("AA:BB:CC:00:00:02", "Cafe")));
        // Even after new results and a 4-second clock advance, the list stays unchanged without
        // the broadcast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        assertEquals("aabbcc000001", firstHotspot(hotspots));

        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("aabbcc000002", firstHotspot(hotspots));
        hotspots.stop();
    }

    /**
     * Fills a fresh LocationQuery through hotspotScanOk with true and 5000 ms, and requires it to
     * succeed. It returns the first BSSID in its lowercased, colon-free form.
     */
    private static String firstHotspot(HotspotManager hotspots) {
        LocationQuery query = new LocationQuery();
        assertTrue(hotspots.hotspotScanOk(query, true, 5000L));
        return query.wifiList.get(0).getBssid();
    }

    private static ScanResult scan(String bssid, String ssid) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.level = -50;
        return result;
    }
}
