/*
 * Checks what Map360 reports to its listener. Without location permission, startLocation gives one
 * error and no fix. With fine location permission and the GPS provider enabled, a simulated fix
 * reaches onReceiveLocation as a QHLocation with the same latitude. Recorder keeps every callback
 * in two lists so each test can count them.
 */
package com.bralefen.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.norbelix.mobile.lbs.location.QHLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Map360Test {

    /**
     * Both lists are plain ArrayLists: the callbacks append to them, and the test reads them after
     * the main looper has been idled.
     */
    private static class Recorder implements Map360.Map360LocationListener {
        final List<QHLocation> fixes = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onReceiveLocation(QHLocation location) {
            fixes.add(location);
        }

        @Override
        public void onLocationError(int error) {
            errors.add(error);
        }
    }

    @Test
    public void withoutPermissionLocationReportsAnError() {
        // No permission is granted here, and the counts are checked right after startLocation with
        // no looper idling, so the error must be reported synchronously.
        Map360 map = new Map360(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        map.setLocationListener(recorder);
        map.startLocation();
        assertEquals(1, recorder.errors.size());
        assertEquals(0, recorder.fixes.size());
    }

    @Test
    public void aFixReachesTheListenerAndIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only this test initialises the environment; the error path above runs without it.
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // Permission and an enabled GPS provider are both set before Map360 is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Map360 map = new Map360(app);
        Recorder recorder = new Recorder();
        map.setLocationListener(recorder);
        map.startLocation();
        // A fix at latitude 31.2, longitude 121.5, stamped with the current time, is pushed
        // through the shadow LocationManager.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // the fix is named off the main thread and handed back to it
        long end = System.currentTimeMillis() + 5000;
        // Idles the main looper and sleeps 10 ms each round for up to 5000 ms. The extra idle
        // after the loop runs any callback posted after the last check.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (recorder.fixes.isEmpty() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        // There must be exactly one fix and no error, and latitude 31.2 must match within 1e-9, so
        // the value passes through unchanged.
        assertEquals(1, recorder.fixes.size());
        assertNotNull(recorder.fixes.get(0));
        assertEquals(31.2, recorder.fixes.get(0).getLatitude(), 1e-9);
        assertEquals(0, recorder.errors.size());
    }
}
