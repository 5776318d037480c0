/*
 * Reads and writes HotspotRecord rows in the HotspotAp table of the database opened by
 * LocationDatabase, with an LRU cache of up to 500 records in front of lookups. getByBssid hands
 * out the cached object itself, so a caller that changes it and then calls updateRecord keeps
 * cache and table in step.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 热点存储
 *
 */
class HotspotStore extends LocationDatabase {

    public HotspotStore() {
        super();
    }

    private LruMap cache = new LruMap(500);

    public void insertRecord(HotspotRecord rec) {
        ContentValues cv = new ContentValues();
        rec.toContentValues(cv);
        db.insert("HotspotAp", null, cv);

        cache.put(rec.getBssid(), rec);
    }

    public HotspotRecord getByBssid(String bssid) {
        HotspotRecord rec = (HotspotRecord)cache.get(bssid);
        if (rec != null) {
            return rec;
        } else {
            // Runs only on a cache miss; a found row is cached, while a missing BSSID returns null
            // and is not cached, so each later lookup queries again.
            Cursor cur = db.rawQuery(
                    "select bssid, lat, lng, type, accuracy, moveCount, checkCount, lastTime, lastMoveTime, minLat, minLng, maxLat, maxLng, address, coordType from HotspotAp where bssid=?",
                    new String[] {bssid });
            try {
                if (cur.moveToNext()) {
                    rec = new HotspotRecord();
                    rec.readFromCursor(cur);
                    cache.put(bssid, rec);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cur.close();
            }
        }
        return rec;
    }

    public boolean updateRecord(HotspotRecord rec) {
        ContentValues cv = new ContentValues();
        rec.toContentValues(cv);
        String[] ss = { rec.getBssid() };
        int n = db.update("HotspotAp", cv, "bssid=?", ss);
        return n > 0;
    }


}
