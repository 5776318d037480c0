/*
 * Holds a source system, a target system and a point, and convert() reads all three only when
 * called, so the setters may run in any order before it. With the defaults (WGS84 to WGS84) or no
 * point set, convert() returns the point as it is, which may be null.
 */
package com.norbelix.mobile.lbs.location;

/**
 * Converts a point between coordinate systems: set the source system, the target system and
 * the point, then read the converted point. WGS84 (GPS) to GCJ02 (the maps' system) uses
 * the public offset formula; points outside China and unchanged systems come back as given.
 */
public class CoordConverter {

    public enum CoordType {
        WGS84, GCJ02
    }

    /**
     * An immutable pair in degrees; convert() builds a new one only when it applies the offset.
     */
    public static class LatLng {
        public final double latitude;
        public final double longitude;

        /** @param lat latitude @param lng longitude */
        public LatLng(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }
    }

    /**
     * AXIS and EE feed the radius-of-curvature terms in convert() that turn the formula's offsets
     * into degrees at the point's latitude.
     */
    private static final double AXIS = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordType from = CoordType.WGS84;
    private CoordType to = CoordType.WGS84;
    private LatLng point;

    public void setFrom(CoordType from) {
        this.from = from;
    }

    public void setTo(CoordType to) {
        this.to = to;
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }

    public LatLng convert() {
        // Any source other than WGS84 also returns the point unchanged, and the same object is
        // returned, not a copy. Example: Paris at longitude 2.35 falls below 72.004, so it comes
        // back as given.
        if (point == null || from == to || from != CoordType.WGS84 || outOfChina(point.latitude, point.longitude)) {
            return point;
        }
        // Both offsets are taken relative to longitude 105 and latitude 35. For example, a point
        // at 116.4, 39.9 gives x = 11.4 and y = 4.9.
        double dLat = offsetLat(point.longitude - 105.0, point.latitude - 35.0);
        double dLng = offsetLng(point.longitude - 105.0, point.latitude - 35.0);
        double radLat = point.latitude / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature, AXIS(1-EE)/magic^1.5, times π/180, so the
        // latitude offset becomes degrees.
        dLat = (dLat * 180.0) / ((AXIS * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Uses the prime-vertical radius, AXIS/sqrtMagic, scaled by cos(latitude), because a
        // degree of longitude shrinks toward the poles.
        dLng = (dLng * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(point.latitude + dLat, point.longitude + dLng);
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double offsetLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double offsetLng(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }
}
