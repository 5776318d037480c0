/*
 * Process-wide, reference-counted entry point for location requests. It owns a worker
 * HandlerThread, the platform LocationManager used by GPS monitoring, a HotspotManager, an offline
 * locator and a map from each listener to its continuous LocationTask; single requests start a
 * task that is not kept in the map. getInstance() creates the object on first use and counts
 * callers, and release() tears everything down when the count returns to zero, after which the
 * next getInstance() builds a new one. start() brings up the hotspot manager and the offline
 * locator once per instance.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.norbelix.mobile.lbs.location.cell.DebugLog2;
import com.norbelix.mobile.lbs.location.cell.DeviceUtils2;
import com.norbelix.mobile.lbs.location.cell.HotspotManager;
import com.norbelix.mobile.lbs.location.cell.LocationQuery;
import com.norbelix.mobile.lbs.location.offline.OfflineLocationManager;
import com.norbelix.mobile.lbs.location.offline.OfflineLocator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QHLocationManager {
  static QHLocation lastLocation;
  /**
   * Shared URL signer; NetworkLocator signs each request URL with it.
   */
  public static ApiSigner sdk;
  private static QHLocationManager instance = null;
  HotspotManager locationProvider;
  HandlerThread workerThread;
  private QHLocation currentLocation;
  private LocationQuery config;
  /**
   * Number of getInstance() calls not yet matched by release(); changed only under the instance
   * lock.
   */
  private int refCount;
  final Context context;
  LocationManager systemLocationManager;
  OfflineLocator indoorLocator;
  /**
   * Holds only continuous tasks, one per listener; single-shot tasks are never stored here.
   */
  private Map<IQHLocationListener, LocationTask> listenerTasks;
  Handler handler;
  private Scheduler2 scheduler;
  private QHSRClientOption srOption;
  private boolean started;
  private String tag;
  private String token;
  private long timestamp;

  static {
    sdk = new ApiSigner();
  }

  private QHLocationManager(Context context) {
    this.locationProvider = null;
    this.refCount = 0;
    this.listenerTasks = new HashMap<IQHLocationListener, LocationTask>();
    this.started = false;
    this.tag = "";
    this.token = "";
    this.timestamp = 0;
    this.context = context;
    sdk.initOrDefault(context, null, null, null);
    DebugLog2.enableDebugIfFlagged();
    DebugLog2.debug("new LocationManager: version=" + getVersion());
    this.locationProvider = new HotspotManager(context);
    this.workerThread = new ShadowHandlerThread("location", "\u200bcom.qihu.mobile.lbs.location.QHLocationManager");
    ShadowThread.setThreadName(this.workerThread, "\u200bcom.qihu.mobile.lbs.location.QHLocationManager");
    // The worker thread runs from construction on, so getHandler() can take its looper at any time
    // before release().
    this.workerThread.start();
    // Kept for GpsMonitor, which registers its GPS listeners on this service.
    this.systemLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    this.indoorLocator = OfflineLocationManager.create(context);
    DebugLog2.debug("location inited");
  }

  private synchronized void acquire() {
    ++this.refCount;
  }

  private void closeResources() {
    try {
      Map<IQHLocationListener, LocationTask> ts = this.listenerTasks;
      Iterator iter = ts.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        // Each task is stopped in its own try so one failing stop does not leave the rest running.
        try {
          ((LocationTask) entry.getValue()).stop();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Cleared after the loop rather than removed inside it, since removing during iteration
      // would break the iterator.
      ts.clear();
      if (this.locationProvider != null) this.locationProvider.stop();
      if (this.workerThread != null) {
        HandlerThread thread = this.workerThread;
        // quit() discards messages still queued on the worker thread, so pending work posted
        // through getHandler() is dropped.
        thread.quit();
      }
      this.indoorLocator.close();
      DebugLog2.debug("QHLocationManager did destoryed");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void setDebugEnabled(boolean bl) {
    // Only copies the flag into the static restriction fields of HotspotManager and DeviceUtils2;
    // DebugLog2 is untouched.
    HotspotManager.macRestricted = bl;
    DeviceUtils2.restricted = bl;
  }

  public static String getVersion() {
    return LocationQuery.getVersion();
  }

  private void stopScheduler() {
    if (this.scheduler != null) {
      this.scheduler.stop();
      this.scheduler.reset();
    }
  }

  // Reference-counted singleton; each call must be balanced by release().
  public static QHLocationManager getInstance(Context context) {
    synchronized (QHLocationManager.class) {
      try {
        if (QHLocationManager.instance != null) {
          QHLocationManager.instance.acquire();
          return QHLocationManager.instance;
        }
        // A context is needed only for the first creation; a null one then returns null without
        // counting a reference.
        if (context == null) return null;
        // Storing the application context keeps the long-lived singleton from referencing a
        // shorter-lived context such as an Activity.
        QHLocationManager.instance = new QHLocationManager(context.getApplicationContext());
        QHLocationManager.instance.acquire();
      } catch (Throwable t) {
        t.printStackTrace();
      }
      return QHLocationManager.instance;
    }
  }

  void setLastLoc(QHLocation location) {
  }

  /**
   * Location and its query config are replaced together so getCurrentLocation() and getConfig()
   * describe the same request.
   */
  void setLocation(QHLocation location, LocationQuery networkParams) {
    this.currentLocation = location;
    this.config = networkParams;
  }

  QHLocation getCurrentLocation() {
    return this.currentLocation;
  }

  LocationQuery getConfig() {
    return this.config;
  }

  public void release() {
    // The class lock is taken before the instance lock, in the same order as getInstance().
    synchronized (QHLocationManager.class) {
      synchronized (this) {
        // Example: two getInstance() calls give a count of 2; the first release() leaves 1 and
        // returns, the second reaches 0 and tears down.
        if (0 < --this.refCount) {
          return;
        }
        try {
          this.closeResources();
          this.stopScheduler();
          // Clearing the singleton lets the next getInstance() build a fresh manager with a new
          // worker thread.
          if (this == QHLocationManager.instance) {
            QHLocationManager.instance = null;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  protected String getTag() {
    return this.tag;
  }

  protected QHSRClientOption getSrOption() {
    return this.srOption;
  }

  protected long getTimestamp() {
    return this.timestamp;
  }

  public Handler getHandler() {
    // Created on first use on the worker looper, so posted work runs on the location thread.
    if (this.handler == null) {
      this.handler = new Handler(this.workerThread.getLooper());
    }
    return this.handler;
  }

  protected String getToken() {
    return this.token;
  }

  protected void querySrState() {
    // Holds the instance lock, so it does not run alongside the synchronized listener methods;
    // exceptions are printed, not thrown.
    synchronized (QHLocationManager.this) {
      try {
        if (srOption != null) {
          srOption.startSrCheck();
        } else {
          if (srOption != null) {
            srOption.stopSrCheck();
          }
        }
      } catch (Exception e) {
        System.out.println("querySRCurrentState: " + e.toString());
      }
    }
  }

  void start() {
    // The flag makes repeated calls no-ops; it is never reset on this instance.
    if (!this.started) {
      this.locationProvider.start();
      this.indoorLocator.initialize();
      this.started = true;
    }
  }

  public synchronized void removeListener(IQHLocationListener listener) {
    try {
      LocationTask task = this.listenerTasks.remove(listener);
      // An unknown listener is a no-op.
      if (task != null) {
        task.stop();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized void requestLocation(QHLocationClientOption option, IQHLocationListener listener, Looper looper) {
    if (option == null || listener == null) {
      throw new NullPointerException("option=" + option + ",listener=" + listener);
    }
    // Non-continuous options go to the single-shot path and never enter listenerTasks.
    if (!option.isContinuous()) {
      requestSingleLocation(option, listener, looper);
      return;
    }
    try {
      // Re-requesting with the same listener stops its old task first, keeping one task per
      // listener.
      if (this.listenerTasks.containsKey(listener)) {
        this.removeListener(listener);
      }
      LocationTask task = new LocationTask(listener, option, this, looper);
      task.single = false;
      this.listenerTasks.put(listener, task);
      task.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Not synchronized, and the task is not stored, so neither removeListener() nor closeResources()
   * can reach a single-shot task.
   */
  public void requestSingleLocation(QHLocationClientOption option, IQHLocationListener listener, Looper looper) {
    if (option == null || listener == null) {
      throw new NullPointerException("option=" + option + ",listener=" + listener);
    }
    try {
      LocationTask task = new LocationTask(listener, option, this, looper);
      task.single = true;
      task.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
