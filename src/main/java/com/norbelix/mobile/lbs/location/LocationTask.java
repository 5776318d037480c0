package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.cell.DebugLog2;
import com.norbelix.mobile.lbs.location.cell.HotspotManager;
import com.norbelix.mobile.lbs.location.cell.LocationQuery;

/**
 * One location request of QHLocationManager: opens GPS (GpsMonitor) and asks the location server
 * for a fix from the cell towers and Wi-Fi around (NetworkLocator, on the manager's worker thread),
 * and hands each fix to the listener on the request's looper. A single request ends with its first
 * fix; a continuous one asks the server again every option.getMinTime() ms while GPS has given no
 * fix in that time.
 */
class LocationTask {
    // Two queries share a fix when they see the same towers and most of the same Wi-Fi.
    private static final float SAME_CELLS = 1.0f;
    private static final float SAME_WIFI = 0.8f;

    final IQHLocationListener locationListener;
    final QHLocationClientOption option;
    boolean single;
    private final QHLocationManager manager;
    private final Looper looper;
    private final Handler listenerHandler;
    private GpsMonitor gpsMonitor;
    private Scheduler2 scheduler;
    private volatile boolean stopped;

    LocationTask(IQHLocationListener listener, QHLocationClientOption option, QHLocationManager manager, Looper looper) {
        this.locationListener = listener;
        this.option = option;
        this.manager = manager;
        this.looper = looper != null ? looper : Looper.getMainLooper();
        this.listenerHandler = new Handler(this.looper);
    }

    void start() {
        manager.start();
        if (option.isGpsEnabled()) {
            gpsMonitor = new GpsMonitor(this, looper, manager);
            gpsMonitor.open(false);
        }
        if (option.isNetworkEnabled()) {
            scheduler = new Scheduler2(manager.getHandler(), new Scheduler2.Job() {
                @Override
                public boolean run() {
                    return locateByNetwork();
                }
            });
            scheduler.start(option.getMinTime());
        }
    }

    synchronized void stop() {
        stopped = true;
        if (scheduler != null) {
            scheduler.stop();
        }
        if (gpsMonitor != null) {
            gpsMonitor.close();
        }
    }

    /** A GPS fix from GpsMonitor. */
    void onLocation(Location location, int usedSatellites) {
        QHLocation fix = new QHLocation(location.getProvider());
        fix.set(location);
        fix.setType(1);
        fix.setCoorType("WGS84");
        if (DebugLog2.isDebugEnabled()) {
            DebugLog2.debug("gps fix, satellites used: " + usedSatellites);
        }
        deliver(fix);
    }

    /** One network fix; false when none came (the listener has the error). */
    private boolean locateByNetwork() {
        if (stopped) {
            return true;
        }
        // A continuous request leaves the server alone while GPS gives fixes.
        if (!single && gpsMonitor != null && gpsMonitor.hasRecentFix(option.getMinTime())) {
            return true;
        }
        HotspotManager provider = manager.locationProvider;
        LocationQuery query = new LocationQuery();
        QHLocation fix = null;
        if (provider.hotspotScanOk(query, true, option.getTimeout()) && provider.fillParams(query, option.isGpsEnabled())) {
            QHLocation last = manager.getCurrentLocation();
            LocationQuery lastQuery = manager.getConfig();
            if (last != null && lastQuery != null && query.isSimilarTo(lastQuery, SAME_CELLS, SAME_WIFI)) {
                fix = last;
            } else {
                fix = new NetworkLocator(option.getTimeout()).locate(query, false, false, provider.isWifiEnabled(), false);
                if (fix != null) {
                    manager.setLocation(fix, query);
                }
            }
        } else {
            // No tower and no Wi-Fi: nothing to ask the server with.
            NetworkLocator.errorCode = 30004;
        }
        if (fix == null) {
            final int errorCode = NetworkLocator.errorCode;
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (LocationTask.this) {
                        if (stopped) {
                            return;
                        }
                        // A single request without GPS ends with its error.
                        if (single && gpsMonitor == null) {
                            stop();
                        }
                    }
                    locationListener.onLocationError(errorCode);
                }
            });
            return false;
        }
        deliver(fix);
        return true;
    }

    private void deliver(final QHLocation fix) {
        QHLocationManager.lastLocation = fix;
        manager.setLastLoc(fix);
        listenerHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LocationTask.this) {
                    if (stopped) {
                        return;
                    }
                    if (single) {
                        stop();
                    }
                }
                locationListener.onLocationChanged(fix);
            }
        });
    }
}
