/*
 * Exposes the report store as static calls. Every call except isInitialized and checkReportPolicy
 * first builds the store through ReportStoreFactory if it is still null, then forwards to it.
 * Event and exception reports are tagged with the app key looked up on each call, and can
 * optionally run the local report policy check afterwards.
 */
package com.qihoo.qpush.report.store;

import android.content.Context;

import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.control.ReportData;
import com.qihoo.qpush.report.storage.CommonUtil;

import org.json.JSONObject;

public class ReportStore {
   private static ReportStoreImpl store;

   public static void init(Context context) {
      // initialize must run before createStore; calling init again replaces the existing store
      // with a new one.
      ReportStoreFactory.initialize(context);
      store = ReportStoreFactory.createStore();
   }

   public static boolean hasCachedReports(Context context) {
      if (store == null) {
         init(context);
      }

      return store.hasCachedReports(context);
   }

   public static void flushReports(Context context) {
      if (store == null) {
         init(context);
      }

      store.flushReports(context);
   }

   public static byte[] readReports(Context context) {
      if (store == null) {
         init(context);
      }

      return store.readReports(context);
   }

   public static boolean hasPendingReports(Context context) {
      if (store == null) {
         init(context);
      }

      return store.hasPendingReports(context);
   }

   public static void checkReportPolicy(Context context) {
      try {
         // Only policy mode 1 triggers reportOnStart; any other mode does nothing, and errors from
         // either step are logged, never thrown.
         int mode = CommonUtil.getLocalReportPolicy(context);
         CommonUtil.logDebug("QHStore", "getReportPolicyMode=" + mode);
         if (mode == 1) {
            CommonUtil.reportOnStart(context, false);
         }
      } catch (Throwable e) {
         CommonUtil.logException("QHStore", "", e);
      }

   }

   /**
    * Reports whether init has run, without initializing.
    */
   public static boolean isInitialized() {
      return store != null;
   }

   public static void addTimedReport(Context context, JSONObject body, long duration, StatAgent.EventLevel level) {
      if (store == null) {
         init(context);
      }

      String key = CommonUtil.getAppKey(context);
      store.addTimedReport(context, key, body, duration, level);
   }

   public static void addEventReport(Context context, JSONObject body, boolean shouldCheckPolicy, StatAgent.EventLevel level) {
      if (store == null) {
         init(context);
      }

      String key = CommonUtil.getAppKey(context);
      // Events keep the caller's level and are stored with type event.
      store.addReport(context, key, "event", body, level);
      if (shouldCheckPolicy) {
         checkReportPolicy(context);
      }

   }

   public static void addExceptionReport(Context context, String tag, JSONObject body, boolean shouldCheckPolicy) {
      if (store == null) {
         init(context);
      }

      String key = CommonUtil.getAppKey(context);
      // Exceptions are always stored at level L5 with type exception, whatever the caller passes.
      store.addReport(context, key, "exception", tag, body, StatAgent.EventLevel.L5);
      if (shouldCheckPolicy) {
         checkReportPolicy(context);
      }

   }

   public static void addProperty(Context context, String key, String value) {
      if (store == null) {
         init(context);
      }

      store.addProperty(context, key, value);
   }

   public static void addData(Context context, String sessionId, ReportData data) {
      if (store == null) {
         init(context);
      }

      store.addData(context, sessionId, data);
   }
}
