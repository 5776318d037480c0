/*
 * Entry point of offline Wi-Fi positioning: initialize builds one HotspotStore and shares it with
 * a HotspotUpdater and an OfflineLocationResolver. locate answers a position from stored hotspots,
 * and store learns hotspots from a known location. Both open the database lazily and close it
 * after an exception. Before initialize runs, and after close, locate returns false and store does
 * nothing.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.Context;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

/**
 * 离线定位管理器
 *
 */
public class OfflineLocationManager implements OfflineLocator {

    /**
     * Static, so the 25-second store throttle and the hourly close are shared by all instances.
     */
    private static long lastStoreTime = 0; // elapsedTime
    private static long lastCleanupTime;
    private boolean initialized = false;

    private HotspotUpdater updator;
    private HotspotStore cache;
    private OfflineLocationResolver resolver;
    private Context context;

    public OfflineLocationManager(Context context){
        super();
        this.context = context;
    }

    /**
     * 创建实例
     */
    public static OfflineLocator create(Context context) {
        return new OfflineLocationManager(context);
    }

    /**
     * 初始化
     */
    @Override
    public void initialize() {
        if (initialized == false) {
            this.updator = new HotspotUpdater();
            this.resolver = new OfflineLocationResolver();

            HotspotStore store = new HotspotStore();
            this.cache = store;

            this.updator.cache = store;
            this.resolver.cache = store;

            initialized = true;
        }
    }

    /**
     * 根据wifi信息进行定位
     *
     * @param needAddr
     *            是否需要获取地址信息
     * @return 是否定位成功
     */
    @Override
    public synchronized boolean locate(List<String> strongWifi,
            List<String> weakWifi, QHLocation loc, boolean needAddr) {
        if (this.cache == null)
            return false;

        try {
            this.cache.open(context);
            boolean b = resolver.resolve(strongWifi, weakWifi, loc, needAddr);
            if (b) {
                // Type 6 is set only on a successful offline fix.
                loc.setType(6);
            }

            return b;
        } catch (Exception e) {
            e.printStackTrace();
            cache.close();
        }
        return false;
    }

    /**
     * 存储热点信息
     */
    @Override
    public synchronized void store(List<String> strongWifi,
            List<String> weakWifi, QHLocation loc) {
        if (this.cache == null || loc == null)
            return;

        long time = SystemClock.elapsedRealtime();
        if (time - lastStoreTime < 25 * 1000) {
            return;
        }

        // The timestamp is taken before the write, so a failed store still blocks retries for 25
        // seconds.
        lastStoreTime = time;
        try {
            this.cache.open(context);
            // One transaction covers all inserts and updates of this call; on failure it ends
            // without being marked successful, so they roll back.
            this.cache.db.beginTransaction();
            this.updator.updateAll(strongWifi, weakWifi, loc);
            cache.db.setTransactionSuccessful();
            cache.db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                cache.db.endTransaction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            cache.close();
        }

        // At most once an hour the database is closed after a store, so the next call reopens it
        // and reruns the size check.
        if (time - lastCleanupTime > 60 * 60 * 1000) {
            this.cache.close();
            lastCleanupTime = time;
        }
    }

    /**
     * 关闭资源
     */
    @Override
    public synchronized void close() {
        if (this.cache != null) {
            this.cache.close();
            // initialized stays true, so initialize will not build a new store and this instance
            // stays inert.
            this.cache = null;
        }
    }
}
