/*
 * Holds what has been learned about one Wi-Fi access point, keyed by its BSSID: a position
 * estimate, the bounding box of sightings since its last detected move, move and check counters,
 * timestamps, and the address JSON and coordinate type of the fix that saw it. toContentValues
 * writes every field under the HotspotAp column names. readFromCursor reads them back by position,
 * so it relies on the column order of the select in HotspotStore.getByBssid. HotspotUpdater
 * creates and changes these objects, and OfflineLocationResolver only reads them.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 热点记录
 *
 */
class HotspotRecord {
    private String bssid;
    private double lat;
    private double lng;
    private int type; // 0为弱热点，1为强热点
    private float accuracy;
    /**
     * Counts detected moves of the access point; any nonzero value makes OfflineLocationResolver
     * skip the record.
     */
    private int moveCount;
    /**
     * Sightings merged since the last move; it weights the stored position in HotspotUpdater's
     * running mean and drops back to 0 on a move.
     */
    private int checkCount;
    private long lastTime;
    private long lastMoveTime;
    /**
     * minLat to maxLng bound the sightings since the last move; on a move all four collapse onto
     * the new point.
     */
    private double minLat;
    private double minLng;
    private double maxLat;
    private double maxLng;
    /**
     * JSON text of the fix's address, or an empty string when the fix had none.
     */
    private String address;
    private String coordType;

    public double getMinLat() {
        return minLat;
    }

    public double getMinLng() {
        return minLng;
    }

    public int getMoveCount() {
        return moveCount;
    }

    public String getAddress() {
        return this.address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setCheckCount(int checkCount) {
        this.checkCount = checkCount;
    }

    public void setLastMoveTime(long lastMoveTime) {
        this.lastMoveTime = lastMoveTime;
    }

    public void toContentValues(ContentValues cv) {
        cv.put("bssid", bssid);
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("type", type);
        cv.put("accuracy", accuracy);
        cv.put("moveCount", moveCount);
        cv.put("checkCount", checkCount);
        cv.put("lastTime", lastTime);
        cv.put("lastMoveTime", lastMoveTime);
        cv.put("minLat", minLat);
        cv.put("minLng", minLng);
        cv.put("maxLat", maxLat);
        cv.put("maxLng", maxLng);
        cv.put("address", address);
        cv.put("coordType", coordType);
    }

    /**
     * Indices 0 to 14 must follow the column list of the HotspotStore query; reordering either
     * side silently swaps values between fields.
     */
    public void readFromCursor(Cursor cursor) {
        bssid = cursor.getString(0);
        lat = cursor.getDouble(1);
        lng = cursor.getDouble(2);
        type = cursor.getInt(3);
        accuracy = cursor.getFloat(4);
        moveCount = cursor.getInt(5);
        checkCount = cursor.getInt(6);
        lastTime = cursor.getLong(7);
        lastMoveTime = cursor.getLong(8);
        minLat = cursor.getDouble(9);
        minLng = cursor.getDouble(10);
        maxLat = cursor.getDouble(11);
        maxLng = cursor.getDouble(12);
        address = cursor.getString(13);
        coordType = cursor.getString(14);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBssid() {
        return this.bssid;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getCheckCount() {
        return this.checkCount;
    }

    public void setMaxLat(double maxLat) {
        this.maxLat = maxLat;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCoordType(String coordType) {
        this.coordType = coordType;
    }

    public String getCoordType() {
        return coordType;
    }

    public void setMaxLng(double maxLng) {
        this.maxLng = maxLng;
    }

    public long getLastMoveTime() {
        return this.lastMoveTime;
    }

    public void setMinLat(double minLat) {
        this.minLat = minLat;
    }

    public double getLat() {
        return this.lat;
    }

    public void setMinLng(double minLng) {
        this.minLng = minLng;
    }

    public double getLng() {
        return this.lng;
    }

    public double getMaxLat() {
        return this.maxLat;
    }

    public double getMaxLng() {
        return this.maxLng;
    }
}
