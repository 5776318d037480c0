/*
 * Classifies whether the device is moving or still from GPS fixes. startUpdates requests
 * one-second GPS updates only when the tracker is enabled, the GPS provider is on and the keyguard
 * is locked; it clears the fix history and stamps lastRequestTime. onLocationChanged then appends
 * each fix to that history. getMovementState combines the last known fix, shifted from WGS84 to
 * GCJ02, with the history gathered in the 20 s after the request. stopUpdates removes the
 * listener, and isRestartDue and isTimedOut measure time since the last request so callers can
 * cycle requests.
 */
package com.qihoo.activityrecog;

import android.app.KeyguardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.norbelix.mobile.lbs.location.CoordConverter;

import java.util.ArrayList;
import java.util.List;

class GpsLocationTracker implements LocationListener {
    private Context context;
    private LocationManager locationManager;

    /**
     * Only startUpdates reads this flag; it does not stop updates that are already running.
     */
    private boolean enabled = false;
    /**
     * Wall-clock ms of the last successful request; at 0 every time check treats the last request
     * as long past, so isRestartDue is true at once.
     */
    private long lastRequestTime = 0;
    private long lastRemoveTime = 0;

    /**
     * Holds only the fixes received since the latest startUpdates, which is the only place that
     * clears it.
     */
    private List<Location> locationHistory = new ArrayList<>();

    GpsLocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Timeout is in ms; for example, a request at t with a timeout of 5000 reports true from
     * t+5001 on.
     */
    public boolean isTimedOut(int timeout) {
        return System.currentTimeMillis() > lastRequestTime + timeout;
    }

    /**
     * Returns null when there is no GPS fix or the lookup throws; otherwise the same Location
     * object has its coordinates overwritten with GCJ02 values.
     */
    public Location getLastKnownGpsLocation() {
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(null != location){
                // WGS84转GCJ02
                CoordConverter converter = new CoordConverter();
                converter.setFrom(CoordConverter.CoordType.WGS84);
                converter.setTo(CoordConverter.CoordType.GCJ02);
                converter.setPoint(new CoordConverter.LatLng(location.getLatitude(), location.getLongitude()));
                CoordConverter.LatLng latLng = converter.convert();
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
            }
        } catch (Throwable t) {
        }
        return location;
    }

    /**
     * Returns 1 for moving, 2 for still, 0 for unknown and 5 when a request went out recently but
     * no fresh fix has arrived; the history test below can override the last-fix result.
     */
    public int getMovementState() {
        long currentTime = System.currentTimeMillis();
        Location lastKnownGpsLocation = getLastKnownGpsLocation();
        final int MOVEMENT_STATE_MOVING = 1;
        final int MOVEMENT_STATE_STILL = 2;
        final int MOVEMENT_STATE_UNKNOWN = 0;
        final int MOVEMENT_STATE_GPS_RECEIVED = 5;
        final int TIMEOUT = 20000;
        // With no fix, gpsLastTime stays 0, so the first branch below is always taken and the
        // accuracy read never touches a null Location.
        long gpsLastTime = 0;
        float gpsLastSpeed = 0.0f;
        int gpsStateByLastKnownLocation = MOVEMENT_STATE_UNKNOWN;
        int result = MOVEMENT_STATE_UNKNOWN;
        if (lastKnownGpsLocation != null) {
            gpsLastTime = lastKnownGpsLocation.getTime();
            gpsLastSpeed = lastKnownGpsLocation.getSpeed();
        }
        if (currentTime > gpsLastTime + TIMEOUT) { //在TIMEOUT内未更新: 刚请求过更新时为GPS_RECEIVED,否则状态未知
            // Gives 5 only between 6 s and 20 s after the request; for a request at t, a stale fix
            // gives 5 at t+10 s but 0 at t+3 s or t+25 s.
            if (currentTime > lastRequestTime + 6000 && currentTime < lastRequestTime + TIMEOUT) {
                gpsStateByLastKnownLocation = MOVEMENT_STATE_GPS_RECEIVED;
            } else {
                gpsStateByLastKnownLocation = MOVEMENT_STATE_UNKNOWN;
            }
        } else { //根据最新Location的速度判断
            // getSpeed is in m/s and is 0 when the fix has no speed, so such a fix counts as
            // still; moving needs more than 8 m/s and an accuracy radius under 30 m.
            if (gpsLastSpeed > 8.0f && lastKnownGpsLocation.getAccuracy() < 30.0f) {
                gpsStateByLastKnownLocation = MOVEMENT_STATE_MOVING;
            } else {
                gpsStateByLastKnownLocation = MOVEMENT_STATE_STILL;
            }
        }
        // Needs at least three fixes and a request made less than 20 s ago, so history from an
        // older session is ignored even though it is still held.
        if (locationHistory.size() >= 3 && currentTime > lastRequestTime && currentTime < lastRequestTime + TIMEOUT) { //根据历史Location的速度平均值,以及行进方向变化角度判断
            float avgSpeed = 0;
            int size=locationHistory.size();
            for (int i = 0; i < size; i++) {
                Location location = locationHistory.get(i);
                avgSpeed += location.getSpeed();
                if (i != (size-1)) {
                    float bearing1 = location.getBearing();
                    float bearing2 = locationHistory.get(i + 1).getBearing();
                    // Folds the difference into 0..180; bearings 350 and 10 give 340, then 20, so
                    // this is not a turn.
                    float diff = Math.abs(bearing2 - bearing1);
                    if (diff > 180.0f) {
                        diff = 360.0f - diff;
                    }
                    // Any turn of more than 45 degrees between two consecutive fixes returns still
                    // at once, before the average is checked.
                    if (diff > 45.0) {
                        return MOVEMENT_STATE_STILL;
                    }
                }
            }
            // Speeds 3, 5 and 6 m/s average about 4.67, which is above 4 and returns moving; an
            // average of 4 or less falls back to the last-fix result.
            avgSpeed = avgSpeed / locationHistory.size();
            //在TIMEOUT时间内,MOVING状态优先
            if (avgSpeed > 4.f) {
                return MOVEMENT_STATE_MOVING;
            }
        }

        result = gpsStateByLastKnownLocation;

        return result;
    }

    public boolean isRestartDue() {

        //每15s重新更新一遍GPS信息
        if (System.currentTimeMillis() > lastRequestTime + 15000) return true;

        return false;
    }

    public void stopUpdates() {
        try {
            // Removes the listener only if a request was made after the last removal, so repeated
            // stops do nothing.
            if (lastRemoveTime < lastRequestTime) {
                locationManager.removeUpdates(this);
                lastRemoveTime = System.currentTimeMillis();
            }
        } catch (Throwable t) {
        }
    }

    public void startUpdates() {
        try {
            KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isKeyGuard=kgm.isKeyguardLocked();
            boolean isGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Updates are requested only while the keyguard is locked.
            if (enabled && isGpsOpen && isKeyGuard) {
                // Cleared before each request so that getMovementState sees only fixes from this
                // session.
                locationHistory.clear();
                //每秒获得一次location
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                // Not reached if the request throws, so a failed request leaves the old timestamp
                // in place.
                lastRequestTime = System.currentTimeMillis();
            }
        } catch (Throwable t) {
        }
    }


    @Override
    public void onLocationChanged(Location location) {

        if (location != null) {
            // Every non-null fix is kept; nothing here limits the size of the list.
            locationHistory.add(location);
            Log.d("QLocationStatus", location.toString());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
