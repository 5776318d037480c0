/*
 * Folds a new location fix into the stored record of every Wi-Fi access point seen with it. save
 * looks the BSSID up through HotspotStore and either inserts a fresh record or merges the fix into
 * the existing one, then writes it back. mergeRecord widens the record's bounding box; once the
 * box diagonal is too large, the access point is taken to have moved and its estimate restarts at
 * the new point. Otherwise the fix is averaged into the stored position.
 */
package com.norbelix.mobile.lbs.location.offline;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

/**
 * 热点更新
 */
class HotspotUpdater {

    /**
     * Assigned by OfflineLocationManager.initialize; save throws NullPointerException while it is
     * null.
     */
    HotspotStore cache;

    private HotspotRecord createRecord(String bssid, double lat, double lng,
            boolean isStrongWifi) {
        HotspotRecord record = new HotspotRecord();
        record.setBssid(bssid);
        record.setLat(lat);
        record.setLng(lng);
        record.setType(isStrongWifi ? 1 : 0);
        record.setAccuracy(100f);
        record.setMoveCount(0);
        record.setCheckCount(0);
        long now = System.currentTimeMillis();
        record.setLastTime(now);
        record.setLastMoveTime(0);
        record.setMinLat(lat);
        record.setMinLng(lng);
        record.setMaxLat(lat);
        record.setMaxLng(lng);
        record.setAddress("");

        return record;
    }

    private void mergeRecord(HotspotRecord rec, double lat, double lng,
            boolean isStrongWifi) {
        if (lat < rec.getMinLat())
            rec.setMinLat(lat);
        if (lng < rec.getMinLng())
            rec.setMinLng(lng);
        if (lat > rec.getMaxLat())
            rec.setMaxLat(lat);
        if (lng > rec.getMaxLng())
            rec.setMaxLng(lng);

        long now = System.currentTimeMillis();

        // Move threshold: a box diagonal over 800 m when this sighting is strong, or over 1600 m
        // when it is weak.
        if (QHLocation.getDistance(rec.getMinLat(), rec.getMinLng(),
                rec.getMaxLat(), rec.getMaxLng()) > (isStrongWifi ? 800 : 1600)) {
            rec.setLat(lat);
            rec.setLng(lng);
            // The guard keeps the counter from wrapping negative at Integer.MAX_VALUE.
            if (rec.getMoveCount() < Integer.MAX_VALUE) {
                rec.setMoveCount(rec.getMoveCount() + 1);
            }
            rec.setCheckCount(0);
            rec.setLastMoveTime(now);
            rec.setMinLat(lat);
            rec.setMinLng(lng);
            rec.setMaxLat(lat);
            rec.setMaxLng(lng);
        } else {
            int n = rec.getCheckCount();
            // Running mean: the stored position counts as n+1 sightings; with n=3 and old lat 10.0,
            // a new lat 14.0 gives (40+14)/5 = 10.8.
            double nlat = (rec.getLat() * (n + 1.0) + lat) / (n + 2.0);
            lng = (rec.getLng() * (n + 1.0) + lng) / (n + 2.0);
            rec.setLat(nlat);
            rec.setLng(lng);
            rec.setLastTime(now);
            if (n < Integer.MAX_VALUE) {
                rec.setCheckCount(n + 1);
            }

            // 对一部分错误数据进行修复
            int moveCount = rec.getMoveCount();
            // Clears a move count of 1 or 2 once the record has passed 100,000 checks without
            // moving and its last move is over seven days old (3600 * 24 * 1000 * 7 = 604,800,000
            // ms, which still fits in an int), so the resolver uses it again.
            if (moveCount != 0 && moveCount < 3
                    && rec.getCheckCount() > 100000 // 大于10W次校验仍然normal
                    && now - rec.getLastMoveTime() > 3600 * 24 * 1000 * 7) { // 七天未被修正
                rec.setMoveCount(0); // 做修正
            }
        }
    }

    public void save(String bssid, double lat, double lng,
            boolean isStrongWifi, String address, String coordType) {
        HotspotRecord rec = cache.getByBssid(bssid);
        if (rec == null) {
            rec = createRecord(bssid, lat, lng, isStrongWifi);
            rec.setAddress(address);
            rec.setCoordType(coordType);
            cache.insertRecord(rec);
        } else {
            mergeRecord(rec, lat, lng, isStrongWifi);
            // An existing address is replaced only by one longer than 3 characters, and a
            // coordinate type only by a non-empty one, so a fix without an address keeps the old
            // one.
            if (address != null && address.length() > 3) {
                rec.setAddress(address);
            }
            if (coordType != null && coordType.length() > 0) {
                rec.setCoordType(coordType);
            }
            cache.updateRecord(rec);
        }
    }

    public void updateAll(List<String> strongWifi, List<String> weakWifi,
            QHLocation loc) {
        final String addr = loc.hasAddress() ? loc.getAddress().toJson().toString() : "";
        final String coordType = loc.getCoorType();
        final double lat = loc.getLatitude();
        final double lng = loc.getLongitude();
        // Every access point receives the same fix; a BSSID in both lists is merged twice, the
        // second time with the weak move threshold.
        for (String mac : strongWifi) {
            this.save(mac, lat, lng, true, addr, coordType);
        }

        for (String mac : weakWifi) {
            this.save(mac, lat, lng, false, addr, coordType);
        }
    }
}
