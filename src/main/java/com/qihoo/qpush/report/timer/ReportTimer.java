/*
 * Drives periodic report uploads. start reads the L5 policy interval and schedules ticks on a
 * single-thread scheduler, and each tick submits an upload job to a separate single-thread
 * executor. The timer stops after tickThreshold ticks, when the first tick would be too far off,
 * or one second after the network connects. Two lock files coordinate uploads: report guards the
 * upload itself, and tick holds the time of the last upload, which scheduleTick uses to line up
 * the first tick.
 */
package com.qihoo.qpush.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.network.NetworkTask;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.ConnectivityMonitor;
import com.qihoo.qpush.report.storage.FileLocker;
import com.qihoo.qpush.report.storage.FileUtil2;
import com.qihoo.qpush.report.storage.GlobalConfig2;
import com.qihoo.qpush.report.storage.SpUtil;
import com.qihoo.qpush.report.store.ReportStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ReportTimer {
   private final Context appContext;
   private long reportInterval;
   private ScheduledExecutorService scheduler;
   private ExecutorService executor;
   private Future<?> uploadTask;
   private ScheduledFuture tickTask;
   private ReportTimer.StopListener stopListener;
   private static ReportTimer instance;
   /**
    * Seconds the first tick may wait before scheduling is abandoned; the constructor replaces this
    * default with the configured maximum.
    */
   private long toleranceSeconds = 30L;
   private long lastTickTime;
   /**
    * tickCount grows with every upload call and is compared with tickThreshold after each tick;
    * start resets it and sets the threshold.
    */
   private long tickThreshold = 0L;
   private long tickCount = 0L;
   /**
    * True while no tick schedule is active; start acts only when it is set, and stop uses it so
    * the listener fires once per run.
    */
   private boolean stopped = true;
   private boolean retryEnabled = true;
   private final int maxRetries = 3;
   /**
    * Extra upload rounds done so far; nothing here resets it, so at most three extra rounds happen
    * per instance.
    */
   private int retryCount = 0;

   /**
    * Cancels the current tick without interrupting a running one, then reschedules with the new
    * period, or, for zero or negative intervals, shuts both executors down and marks the timer
    * stopped without notifying the listener.
    */
   private void setInterval(long interval) {
      CommonUtil.logDebug("Timer", "上报间隔已由" + this.reportInterval + "变更为：" + interval + "秒");
      this.reportInterval = interval;
      if (this.tickTask != null && !this.tickTask.isCancelled()) {
         this.tickTask.cancel(false);
      }

      if (interval > 0L) {
         this.scheduleTick(interval);
      } else {
         if (this.scheduler != null) {
            this.scheduler.shutdown();
         }

         if (this.executor != null) {
            this.executor.shutdown();
         }

         this.stopped = true;
      }

   }

   private long loadLastTickTime(long interval) {
      if (!ReportConfig.isEnabled()) {
         return this.lastTickTime;
      } else {
         // Math.abs keeps the elapsed time positive if the clock moved backwards; with interval 60
         // and a tick 50 s ago, nextTick is 10, within a 30 s tolerance, so the file is read.
         long elapsed = Math.abs(System.currentTimeMillis() - this.lastTickTime) / 1000L;
         long nextTick = elapsed < interval ? interval - elapsed : 0L;
         // Refresh the tick time shared through the lock file when the next tick is near
         if (nextTick <= this.toleranceSeconds) {
            try {
               String lockFilePathForKey = GlobalConfig2.getLockFilePathForKey(this.appContext, "tick");
               String lastTickTimeStr = FileUtil2.readString(lockFilePathForKey, 20L);
               CommonUtil.logDebug("Timer", "get lastTickTime:" + lastTickTimeStr);
               if (!TextUtils.isEmpty(lastTickTimeStr)) {
                  this.lastTickTime = Long.parseLong(lastTickTimeStr);
               }
            } catch (Throwable e) {
               CommonUtil.logException("Timer", "", e);
            }
         }

         return this.lastTickTime;
      }
   }

   private void scheduleTick(long interval) {
      long currentTime = System.currentTimeMillis();
      long initialDelay = this.loadLastTickTime(interval);
      // The value passed in is the last tick time in milliseconds. With interval 60: a tick 45 s
      // ago gives span 45 and firstTime 15, so ticks start in 15 s and repeat every 60 s; a tick
      // 10 s ago gives firstTime 50, above a 30 s tolerance, so the timer stops; a last time of 0
      // gives an immediate tick.
      long span = Math.abs(currentTime - initialDelay) / 1000L;
      long firstTime = span < interval ? interval - span : 0L;
      CommonUtil.logDebug("Timer", "ConnectionTimer interval:" + interval + ",FirstTime:" + firstTime + ",span:" + span + ",last:" + initialDelay);
      if (firstTime > this.toleranceSeconds) {
         this.stop();
      } else {
         this.tickTask = this.scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
               ReportTimer.this.tick();
            }
         }, firstTime, interval, TimeUnit.SECONDS);
      }

   }

   private ReportTimer(Context appContext) {
      // Only the application context is kept, whatever context the caller passes.
      this.appContext = appContext.getApplicationContext();
      ConnectivityMonitor.register(this.appContext, new ConnectivityMonitor.ConnectivityListener() {
         @Override
         public void onConnected(boolean isWifi, int type) {
            // Outside test mode, a helper thread waits one second and then stops the timer, which
            // keeps stop off the callback's thread.
            if (!ReportConfig.isTestMode()) {
               Thread stopOnConnectTask = new ShadowThread(new Runnable() {
                  @Override
                  public void run() {
                     try {
                        Thread.sleep(1000L);
                        ReportTimer.this.stop();
                     } catch (Throwable ignored) {
                     }

                  }
               }, "\u200bcom.qihoo.qpush.report.f.a$1");
               ShadowThread.setThreadName(stopOnConnectTask, "\u200bcom.qihoo.qpush.report.f.a$1");
               stopOnConnectTask.start();
            }

         }

         @Override
         public void onDisconnected(boolean isWifi, int type) {
         }

         @Override
         public void onChanged(boolean isWifi, int type) {
         }
      });
      this.toleranceSeconds = GlobalConfig2.getReportTimerMaxTime(appContext);
   }

   public static synchronized ReportTimer getInstance(Context context) {
      if (instance == null) {
         instance = new ReportTimer(context);
      }

      return instance;
   }

   /**
    * Does nothing unless stopped. With ReportConfig enabled only one tick runs before stopping;
    * otherwise maxTickCount ticks do. A shut-down scheduler is rebuilt so the timer can restart
    * after stop.
    */
   public synchronized void start(long maxTickCount) {
      if (this.stopped) {
         this.stopped = false;
         this.tickCount = 0L;
         this.tickThreshold = ReportConfig.isEnabled() ? 1L : maxTickCount;
         if (this.scheduler == null || this.scheduler.isShutdown()) {
            this.scheduler = ShadowExecutors.newSingleThreadScheduledExecutor("\u200bcom.qihoo.qpush.report.f.a");
         }

         long interval = CommonUtil.getPolicyValue(this.appContext, StatAgent.EventLevel.L5);
         this.setInterval(interval);
      }

   }

   /**
    * Runs on the scheduler thread. A changed policy value reschedules through setInterval; the
    * current run still uploads and then stops the timer once tickCount reaches tickThreshold, so a
    * threshold of 1 stops after the first tick.
    */
   void tick() {
      try {
         long policyValue = CommonUtil.getPolicyValue(this.appContext, StatAgent.EventLevel.L5);
         CommonUtil.logDebug("Timer", "当前网络上报间隔为:" + this.reportInterval + ",应为:" + policyValue);
         if (policyValue != this.reportInterval) {
            this.setInterval(policyValue);
         }
      } catch (Throwable e) {
         CommonUtil.logException("Timer", "", e);
      }

      CommonUtil.logDebug("Timer", "tick");
      this.upload();
      if (this.tickCount >= this.tickThreshold) {
         this.stop();
      }

   }

   void ensureExecutor() {
      if (this.executor == null || this.executor.isShutdown()) {
         this.executor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.qpush.report.f.a");
      }

   }

   public synchronized void upload() {
      // tickCount grows on every call, even when no job is submitted because reports are cached or
      // the previous job is still running.
      ++this.tickCount;
      if (!ReportStore.hasCachedReports(this.appContext)) {
         if (this.uploadTask == null || this.uploadTask.isDone()) {
            this.ensureExecutor();
            this.uploadTask = this.executor.submit(new Runnable() {
               @Override
               public void run() {
                  FileLocker lock = null;

                  try {
                     // Only the holder of the "report" file lock uploads
                     lock = FileLocker.open(ReportTimer.this.appContext, "report");
                     if (!lock.tryLock()) {
                        CommonUtil.logDebug("Timer", "locked");
                        return;
                     }

                     CommonUtil.logDebug("Timer", "upload");
                     // Writing the time to the tick file after taking the report lock lets
                     // loadLastTickTime align later schedules with this upload.
                     ReportTimer.this.lastTickTime = System.currentTimeMillis();
                     CommonUtil.logDebug("Timer", "update lastTickTime:" + ReportTimer.this.lastTickTime);
                     FileUtil2.writeText(GlobalConfig2.getLockFilePathForKey(ReportTimer.this.appContext, "tick"), String.valueOf(ReportTimer.this.lastTickTime));

                     try {
                        if (CommonUtil.isNetworkAvailable(ReportTimer.this.appContext) || ReportTimer.this.retryEnabled) {
                           SpUtil.clearUploadTag(ReportTimer.this.appContext);
                           ReportStore.flushReports(ReportTimer.this.appContext);
                           NetworkTask.sendAll();

                           // Repeats flush and send while the stored upload tag asks for an
                           // immediate upload and the network is up, bounded by retryCount.
                           while(ReportTimer.this.retryCount < 3 && SpUtil.isUploadImmediately(ReportTimer.this.appContext) && CommonUtil.isNetworkAvailable(ReportTimer.this.appContext)) {
                              ReportTimer.this.retryCount++;
                              SpUtil.clearUploadTag(ReportTimer.this.appContext);
                              ReportStore.flushReports(ReportTimer.this.appContext);
                              NetworkTask.sendAll();
                           }
                        }
                     } catch (Throwable e) {
                        CommonUtil.logException("Timer", "", e);
                     } finally {
                        // Cleared in finally so only the first upload may skip the network check,
                        // even when it throws.
                        ReportTimer.this.retryEnabled = false;
                     }
                  } catch (Throwable e) {
                     CommonUtil.logException("Timer", "", e);
                  } finally {
                     if (lock != null) {
                        try {
                           lock.unlock();
                           lock.close();
                        } catch (Throwable ignored) {
                        }
                     }

                  }

               }
            });
         }
      }
   }

   public synchronized void stop() {
      if (this.tickTask != null && !this.tickTask.isCancelled()) {
         // cancel(true) interrupts a tick in progress; both executors are shut down, so start and
         // ensureExecutor must recreate them.
         this.tickTask.cancel(true);
      }

      if (this.scheduler != null) {
         this.scheduler.shutdown();
      }

      if (this.executor != null) {
         this.executor.shutdown();
      }

      // The listener is told only on a transition from running to stopped, so repeated stop calls
      // notify once.
      if (this.stopListener != null && !this.stopped) {
         this.stopListener.onStop();
      }

      this.stopped = true;
      CommonUtil.logDebug("Timer", "stoped");
   }

   public interface StopListener {
      void onStop();
   }
}
