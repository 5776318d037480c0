/*
 * Extends the platform Location with what the location server adds: the source type, the
 * coordinate system name, an address and three pieces of indoor data. These are plain fields that
 * stay null or zero until set. The static errorIndoor is shared by all fixes, so it holds only the
 * latest indoor result.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorPoiInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.util.List;

/** A location fix with its source type, coordinate system, address and indoor data. */
public class QHLocation extends Location {
    /** Error code of the last indoor positioning (0 when it worked). */
    public static int errorIndoor;

    private static final double EARTH_RADIUS_M = 6378137.0;

    private int type;
    /**
     * Fixes are taken as GCJ02 unless changed; LocationTask sets "WGS84" on GPS fixes.
     */
    private String coorType = "GCJ02";
    private LocAddress address;
    private IndoorLocInfo indoorLocInfo;
    private List<IndoorPoiInfo> indoorPoiInfoList;
    private IndoorScene indoorScene;

    public QHLocation(String provider) {
        super(provider);
    }

    /** Great-circle distance in metres between two points given in degrees. */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Uses the haversine form, which stays accurate for short distances. For two points 1° of
        // latitude apart on the same meridian, a = 0.017453 and b = 0, so s = a, and the result is
        // about 111,319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Treats the Earth as a sphere of EARTH_RADIUS_M, so the result is the central angle times
        // that radius.
        return s * EARTH_RADIUS_M;
    }

    /** Stamps the fix with the current time once it is filled in. */
    public void finish() {
        // Overwrites any time copied in by set(Location). Both clocks are stamped, so age checks
        // work whether they use wall time or the monotonic clock.
        setTime(System.currentTimeMillis());
        setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    /**
     * Only checks for null: an address whose fields are all empty still counts.
     */
    public boolean hasAddress() { return address != null; }
    public LocAddress getAddress() { return address; }
    public void setAddress(LocAddress address) { this.address = address; }
    public IndoorLocInfo getIndoorLocInfo() { return indoorLocInfo; }
    public void setIndoorLocInfo(IndoorLocInfo indoorLocInfo) { this.indoorLocInfo = indoorLocInfo; }
    public List<IndoorPoiInfo> getIndoorPoiInfoList() { return indoorPoiInfoList; }
    public void setIndoorPoiInfoList(List<IndoorPoiInfo> list) { this.indoorPoiInfoList = list; }
    public IndoorScene getIndoorScene() { return indoorScene; }
    public void setIndoorScene(IndoorScene indoorScene) { this.indoorScene = indoorScene; }
}
