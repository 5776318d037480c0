/*
 * Estimates a position from the Wi-Fi access points currently seen, using only stored records
 * whose move count is 0. resolve first finds a rough point from the weak access points' centroid,
 * or else from the first known strong one. Then it averages the strong access points within 1000 m
 * of that point, and this strong result wins when any qualify. When an address is wanted, it comes
 * from the nearest stored record that has one, strong list first.
 */
package com.norbelix.mobile.lbs.location.offline;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析离线信息
 */
class OfflineLocationResolver {
    static class Coordinate {
        public double lat;
        public double lng;
    }

    HotspotStore cache;

    /**
     * Sums the positions of qualifying records and writes their mean into result; result is left
     * untouched when none qualify, and the return value is how many did.
     */
    private int accumulateCentroid(List<String> bssidList, Coordinate result,
            boolean ignoreFarPoint, Coordinate nearPoint) {
        int count = 0;
        double x = 0;
        double y = 0;
        for (String mac : bssidList) {
            HotspotRecord rec = cache.getByBssid(mac);
            if (rec == null)
                continue;

            if (rec.getMoveCount() != 0)
                continue;

            // With nearPoint set, records more than 1000 m from it are skipped.
            if (nearPoint != null) {
                double dis = QHLocation.getDistance(nearPoint.lat,
                        nearPoint.lng, rec.getLat(), rec.getLng());
                if (dis > 1000)
                    continue;
            }

            x += rec.getLat();
            y += rec.getLng();

            count += 1;
        }
        if (count > 0) {
            result.lat = x / count;
            result.lng = y / count;
        }
        return count;
    }

    private boolean firstKnownCoords(List<String> bssidList, Coordinate result) {
        for (String mac : bssidList) {
            HotspotRecord rec = cache.getByBssid(mac);
            if (rec == null)
                continue;

            if (rec.getMoveCount() != 0)
                continue;

            result.lat = rec.getLat();
            result.lng = rec.getLng();

            return true;
        }
        return false;
    }

    private LocAddress findAddress(List<String> bssidList, QHLocation loc) {
        // Only records nearer than 10 km to the fix can supply an address.
        double minDis = 10000;
        String addr = null;
        String coordType = null;
        for (String mac : bssidList) {
            HotspotRecord rec = cache.getByBssid(mac);
            if (rec == null)
                continue;

            if (rec.getMoveCount() != 0)
                continue;

            if (rec.getAddress() == null || rec.getAddress().length() < 3)
                continue;

            double dis = QHLocation.getDistance(loc.getLatitude(),
                    loc.getLongitude(), rec.getLat(), rec.getLng());
            if (dis < minDis) {
                addr = rec.getAddress();
                coordType = rec.getCoordType();

                minDis = dis;
            }
        }
        // The nearest record's coordinate type is applied to loc even when its address later fails
        // to parse.
        if (coordType != null && coordType.length() > 0) {
            loc.setCoorType(coordType);
        }
        if (addr != null && addr.length() > 3) {
            JSONObject json;
            try {
                json = (JSONObject) new JSONTokener(addr).nextValue();
                return LocAddress.parseAddress(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean resolve(List<String> strongWifi, List<String> weakWifi,
            QHLocation loc, boolean needAddr) {
        if (strongWifi.size() < 0 && weakWifi.size() < 0)
            return false;

        Coordinate c1 = new Coordinate();
        int n = accumulateCentroid(weakWifi, c1, false, null);
        // With no usable weak access point and no known strong one, there is nothing to locate
        // from.
        if (n <= 0 && firstKnownCoords(strongWifi, c1) == false)
            return false;

        Coordinate c2 = new Coordinate();
        n = accumulateCentroid(strongWifi, c2, true, c1);
        if (n > 0) {
            loc.setLatitude(c2.lat);
            loc.setLongitude(c2.lng);
            int cc = n > 30 ? 30 : n;
            // 600 / cc is integer division: n = 1 gives accuracy 700, n = 7 gives 600 / 7 = 85 and
            // so 185, and 30 or more gives 120.
            float fix = 600 / cc;
            loc.setAccuracy(100 + fix);
        } else {
            loc.setLatitude(c1.lat);
            loc.setLongitude(c1.lng);
            // Falls back to the rough point with a fixed 810 m accuracy.
            loc.setAccuracy(810.f);
        }

        if (needAddr) {
            // 找强wifi中最接近的地址
            LocAddress addrObj = findAddress(strongWifi, loc);
            // When no strong record has an address the weak list is tried, and addrObj can still
            // be null, which is passed on to setAddress.
            if (addrObj == null)
                addrObj = findAddress(weakWifi, loc);

            // 设置地址
            loc.setAddress(addrObj);
        }

        return true;
    }
}
