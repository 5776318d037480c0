/*
 * Each fix takes one path: startLocation registers the one LocationListener for the enabled
 * network and GPS providers and applies the newest last known fix at once. onFix geocodes every
 * fix on its own new thread, then posts the result to the main looper. There, applyFix writes it
 * to Location, calls the city listener and passes a QHLocation to the location listener. The
 * started flag is shared between these steps, so fixes that arrive after stopLocation are dropped.
 * Set the location listener before startLocation, or the ERROR_NOT_STARTED report is lost.
 */
package com.bralefen.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;
import java.util.Locale;

/**
 * Locates the device through the system's location service: each fix is turned into a province
 * and city (through the system geocoder), stored in Location, and a change of city is reported
 * to the city listener. Without the location permission nothing is started.
 */
public class Map360 {
    private static final String TAG = "Map360";
    /** Error code given to onLocationError when location can't start (no permission or service). */
    public static final int ERROR_NOT_STARTED = -1;

    /**
     * Called on the main thread only when the fix has a non-empty city and the province plus city
     * differ from what Location held just before it.
     */
    public interface ILocationCityChangedListener {
        void onCityChanged(String province, String city);
    }

    /** Told of each fix (both callers' forms are called) and of a location that can't start. */
    public interface Map360LocationListener {
        /**
         * onLocationChanged and then onReceiveLocation get the same QHLocation object for every
         * fix.
         */
        default void onLocationChanged(QHLocation location) {
        }

        default void onReceiveLocation(QHLocation location) {
        }

        default void onLocationError(int error) {
        }

        default void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Holds the application context when there is one, so a long-lived Map360 keeps no activity
     * alive.
     */
    private final Context context;
    private ILocationCityChangedListener cityChangedListener;
    private Map360LocationListener locationListener;
    /**
     * Stops a second startLocation from registering twice, and is checked again on the main thread
     * so that a fix geocoded after stopLocation is not stored.
     */
    private boolean started;

    /**
     * A single instance serves both providers, so one removeUpdates call in stopLocation
     * unregisters them both.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location fix) {
            onFix(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (locationListener != null) {
                locationListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public Map360(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setCityChangedListener(ILocationCityChangedListener listener) {
        this.cityChangedListener = listener;
    }

    public void setLocationListener(Map360LocationListener listener) {
        this.locationListener = listener;
    }

    /** Takes the last known fix at once, then follows network and GPS fixes until stopLocation. */
    public void startLocation() {
        if (started) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // On this failure started stays false, so a later call can try again once permission has
        // been granted.
        if (lm == null || !hasPermission()) {
            if (locationListener != null) {
                locationListener.onLocationError(ERROR_NOT_STARTED);
            }
            return;
        }
        started = true;
        try {
            android.location.Location last = null;
            // Disabled providers are skipped. Of the two last known fixes the newer by getTime
            // wins; a network fix at time 1000 and a GPS fix at 2000 give the GPS one.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!lm.isProviderEnabled(provider)) {
                    continue;
                }
                android.location.Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
                // Updates come at most once per 60 seconds and 500 metres of movement, and are
                // delivered on the main looper.
                lm.requestLocationUpdates(provider, 60_000L, 500f, listener, Looper.getMainLooper());
            }
            if (last != null) {
                onFix(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // SecurityException covers a permission revoked between the check and the request;
            // IllegalArgumentException covers a provider the device lacks.
            LivingLog.d(TAG, "location not started: " + e.getMessage());
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(listener);
        }
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void onFix(android.location.Location fix) {
        // getFromLocation can block on a network lookup, so it runs off the main thread. Location
        // and the listeners are still touched only on the main thread, through the post.
        new Thread(() -> {
            Address found = null;
            if (Geocoder.isPresent()) {
                try {
                    List<Address> list = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        found = list.get(0);
                    }
                } catch (Exception e) {
                    LivingLog.d(TAG, "no address for the fix: " + e.getMessage());
                }
            }
            final Address a = found;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (started) {
                    applyFix(fix, a);
                }
            });
        }, TAG).start();
    }

    private void applyFix(android.location.Location fix, Address a) {
        String province = "";
        String city = "";
        String district = "";
        String address = "";
        String name = "";
        if (a != null) {
            province = nonNull(a.getAdminArea());
            city = nonNull(a.getLocality());
            district = nonNull(a.getSubLocality());
            address = nonNull(a.getThoroughfare());
            name = nonNull(a.getFeatureName());
        }
        // An empty city means either that no address came back or that the address had no
        // locality. All place names are then taken from the stored ones, while the coordinates
        // still update.
        if (TextUtils.isEmpty(city)) {
            // Keep the last known place names when this fix could not be named.
            province = Location.getProvince();
            city = Location.getCity();
            district = Location.getDistrict();
            address = Location.getAddress();
            name = Location.getLocationName();
        }
        // Read before set overwrites it. With the fallback above, province plus city equal this
        // value, so a fix that could not be named never reports a city change.
        String before = Location.getProvince() + Location.getCity();
        Location.set(fix.getLatitude(), fix.getLongitude(), province, city, district, address, name);
        if (cityChangedListener != null && !TextUtils.isEmpty(city) && !before.equals(province + city)) {
            cityChangedListener.onCityChanged(province, city);
        }
        if (locationListener != null) {
            // The QHLocation takes the fix's provider name and copies the Android fix into itself.
            QHLocation location = new QHLocation(fix.getProvider());
            location.set(fix);
            locationListener.onLocationChanged(location);
            locationListener.onReceiveLocation(location);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
