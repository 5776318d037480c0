/*
 * Watches the platform GPS provider for a LocationTask: open() registers this object for location
 * updates, and optionally for GPS status events, on the caller's looper, and close() unregisters
 * both. Status events feed a satellite count that is recomputed at most every few seconds and kept
 * in a field. Each location update stamps the fix time and hands the location plus that last count
 * to the task. Provider status changes are logged and forwarded to the task's listener, while
 * enable and disable events are only logged. The opened flag keeps repeat open() calls from
 * registering twice unless forced.
 */
package com.norbelix.mobile.lbs.location;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.cell.DebugLog2;

import java.util.Iterator;

class GpsMonitor implements LocationListener, GpsStatus.Listener {
  private LocationManager locationManager;
  private long lastSatelliteUpdate;
  /**
   * Set only after requestLocationUpdates returns, so a failed request leaves the monitor closed
   * and a later open() tries again.
   */
  private boolean opened;
  private LocationTask task;
  /**
   * Stays 0 unless the GPS status listener was added in open(), so fixes then reach the task with
   * a count of 0.
   */
  private int usedSatellites;
  /**
   * Reused GpsStatus buffer: created by the first satellite event and refilled in place
   * afterwards.
   */
  private GpsStatus gpsStatus;
  private Looper looper;
  /**
   * Elapsed-realtime stamp of the last fix, also set by open(); 0 means neither has happened.
   */
  private long lastFixTime;

  /**
   * Borrows the platform LocationManager held by the QHLocationManager; the looper passed here is
   * where every callback of this object runs.
   */
  GpsMonitor(LocationTask task, Looper looper, QHLocationManager locationManager) {
    this.opened = false;
    this.usedSatellites = 0;
    this.task = task;
    this.locationManager = locationManager.systemLocationManager;
    this.looper = looper;
  }

  public void close() {
    // Each step is inside the try, so calling close() on a monitor that was never opened only
    // prints any exception.
    try {
      this.opened = false;
      this.locationManager.removeUpdates(this);
      this.locationManager.removeGpsStatusListener(this);
      DebugLog2.debug("GpsMonitor close");
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public void open(boolean force) {
    try {
      if (this.opened) {
        if (!force) {
          DebugLog2.debug("GpsMonitor allready isOpened");
          return;
        }
        // A forced reopen first drops the old registrations so the same listener is not added
        // twice with stale options.
        this.close();
      }
      // Stamping the open time lets hasRecentFix() report true for a short while right after
      // opening, before any real fix arrives.
      this.lastFixTime = SystemClock.elapsedRealtime();
      // Minimum time and distance come from the task's options; callbacks are delivered on the
      // looper given at construction.
      this.locationManager.requestLocationUpdates("gps", task.option.getMinTime(), task.option.getMinDistance(), this, this.looper);
      this.opened = true;
      if (this.task.option.isGpsStatusEnabled()) {
        this.locationManager.addGpsStatusListener(this);
      }
      DebugLog2.debug("GpsMonitor openGps");
    } catch (Throwable ex) {
      DebugLog2.debug("start gps error:" + ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * True when the last fix or open happened less than maxAgeMs ago; false if neither ever happened.
   */
  public boolean hasRecentFix(long maxAgeMs) {
    return this.lastFixTime != 0 && SystemClock.elapsedRealtime() - this.lastFixTime < maxAgeMs;
  }

  public void onGpsStatusChanged(int event) {
    switch (event) {
      // The started, stopped and first-fix events are only logged.
      case GpsStatus.GPS_EVENT_STARTED: {
        try {
          DebugLog2.debug("GPS_EVENT_STARTED");
          break;
        } catch (Throwable ex) {
          ex.printStackTrace();
          break;
        }
      }
      case GpsStatus.GPS_EVENT_STOPPED: {
        try {
          DebugLog2.debug("GPS_EVENT_STOPPED");
          break;
        } catch (Throwable ex) {
          ex.printStackTrace();
          break;
        }
      }
      case GpsStatus.GPS_EVENT_FIRST_FIX: {
        try {
          DebugLog2.debug("GPS_EVENT_FIRST_FIX");
          break;
        } catch (Throwable ex) {
          ex.printStackTrace();
          break;
        }
      }
      case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
        try {
          long elapsedRealtime = SystemClock.elapsedRealtime();
          // Satellite counts are refreshed at most every 3 seconds
          if (elapsedRealtime - this.lastSatelliteUpdate <= 3000L) {
            break;
          }
          this.lastSatelliteUpdate = elapsedRealtime;
          // Passing null allocates a new status object the first time; later calls fill the
          // existing one instead of allocating per event.
          if (this.gpsStatus == null) {
            this.gpsStatus = this.locationManager.getGpsStatus(null);
          } else {
            this.locationManager.getGpsStatus(this.gpsStatus);
          }
          int maxSatellites = this.gpsStatus.getMaxSatellites();
          Iterator<GpsSatellite> iterator = this.gpsStatus.getSatellites().iterator();
          int usedCount = 0;
          // The cap is checked before each satellite, so usedCount can reach at most maxSatellites
          // + 1. Example: four satellites with three used in the fix gives 3.
          while (iterator.hasNext() && usedCount <= maxSatellites) {
            if (iterator.next().usedInFix()) {
              ++usedCount;
            }
          }
          this.usedSatellites = usedCount;
          DebugLog2.debug("GpsSatelliteStatusChanged:" + usedCount);
          break;
        } catch (Throwable ex) {
          ex.printStackTrace();
          break;
        }
      }
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    try {
      if (DebugLog2.isDebugEnabled()) {
        DebugLog2.debug("onGpsLocationChanged:" + location);
      }
      // Refreshed on every fix so hasRecentFix() measures age from the newest fix rather than from
      // open().
      this.lastFixTime = SystemClock.elapsedRealtime();
      // The satellite count can be up to about three seconds older than this fix, since it is
      // throttled separately.
      this.task.onLocation(location, this.usedSatellites);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    if (DebugLog2.isDebugEnabled()) {
      DebugLog2.debug("onProviderDisabled:" + provider);
    }
  }

  @Override
  public void onProviderEnabled(String provider) {
    if (DebugLog2.isDebugEnabled()) {
      DebugLog2.debug("onProviderEnabled:" + provider);
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    try {
      if (DebugLog2.isDebugEnabled()) {
        switch (status) {
          case LocationProvider.OUT_OF_SERVICE: {
            DebugLog2.debug("onStatusChanged--" + provider + "状态为服务区外状态");
            break;
          }
          case LocationProvider.TEMPORARILY_UNAVAILABLE: {
            DebugLog2.debug("onStatusChanged--" + provider + "状态为暂停服务状态");
            break;
          }
          case LocationProvider.AVAILABLE: {
            DebugLog2.debug("onStatusChanged--" + provider + "状态为可见状态");
            break;
          }
        }
      }
      // Forwarded whether or not debug logging is on, after the optional log line.
      this.task.locationListener.onStatusChanged(provider, status, extras);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
