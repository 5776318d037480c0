package com.bralefen.virtualpreload;

import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.virtualpreload.preloadbean.VirtualPreLoadBean;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide preload state kept in static atomics, so any thread can read or set a counter
 * without locking. Nothing in this class resets them.
 */
public class VirtualGlobal {
    public static AtomicBoolean preloading = new AtomicBoolean(false);
    public static AtomicBoolean enabled = new AtomicBoolean(true);

    public static AtomicInteger extraCount = new AtomicInteger(0);
    /**
     * count and index start at -1. Until setCount runs, getPreloadCount returns extraCount minus
     * one (extraCount 3 gives 2).
     */
    public static AtomicInteger count = new AtomicInteger(-1);
    public static AtomicInteger pendingCount = new AtomicInteger(0);
    public static AtomicInteger index = new AtomicInteger(-1);
    public static AtomicInteger updateCount = new AtomicInteger(0);
    public static AtomicInteger totalCount = new AtomicInteger(0);

    /**
     * 是否正在预加载
     */
    public static boolean isPreloading() {
        return preloading.get();
    }

    /**
     * 预加载的总数量
     */
    public static int getTotalCount() {
        return totalCount.get();
    }

    public static int getUpdateCount() {
        return updateCount.get();
    }

    public static int getIndex() {
        return index.get();
    }

    public static int getPreloadCount() {
        return count.get() + extraCount.get();
    }

    /**
     * Always returns false, whatever enabled or preloading hold.
     */
    public static boolean isPreloadAllowed() {
        return false;
    }

    /**
     * 发送记录更新数目的事件
     */
    public static void postRecordUpdateCounts() {
        // The count is read once, so the event carries the value at post time. isUpdate is always
        // true here.
        int counts = getUpdateCount();
        EventBusManager.getInstance().getEventBus().post(new RecordUpdateCountsBean(true, counts));
    }

    /**
     * 记录更新数目的事件
     */
    public static class RecordUpdateCountsBean {
        public boolean isUpdate = false;
        public int recordUpdateCounts = 0;

        public RecordUpdateCountsBean(boolean isUpdate, int recordUpdateCounts) {
            this.isUpdate = isUpdate;
            this.recordUpdateCounts = recordUpdateCounts;
        }
    }


    public static void setPreloading(boolean preloading) {
        VirtualGlobal.preloading.set(preloading);
    }

    public static void setTotalCount(int totalCount) {
        VirtualGlobal.totalCount.set(totalCount);
    }

    public static void setEnabled(boolean enabled) {
        VirtualGlobal.enabled.set(enabled);
    }

    public static void setUpdateCount(int updateCount) {
        VirtualGlobal.updateCount.set(updateCount);
    }

    public static void setIndex(int index) {
        VirtualGlobal.index.set(index);
    }

    public static void setCount(int count) {
        VirtualGlobal.count.set(count);
    }

    // ---- zip download pass (PreResourceLoadZipMachine / VirtualPreLoadStateMachine) ----
    /** Zips that gave up downloading in this process; highPriorityFailCount counts the high-priority ones. */
    public static AtomicInteger failCount = new AtomicInteger(0);
    public static AtomicInteger highPriorityFailCount = new AtomicInteger(0);
    /** Units found loaded / not loaded in the last zip pass (both reset when a pass is queued). */
    public static AtomicInteger loadCount = new AtomicInteger(0);
    public static AtomicInteger unloadCount = new AtomicInteger(0);
    /** High-priority zips still to load (queued plus failed), and all zips still to load. */
    public static AtomicInteger highPriorityRemainCount = new AtomicInteger(0);
    public static AtomicInteger remainDownloadCount = new AtomicInteger(0);
    /** The highest client version the high-priority zips ask for; above 1 this client is too old. */
    public static AtomicInteger maxClientVersion = new AtomicInteger(0);
    public static AtomicBoolean highPriorityFinished = new AtomicBoolean(false);
    public static AtomicBoolean allFinished = new AtomicBoolean(false);
    public static AtomicBoolean priorityZipLoadOver = new AtomicBoolean(false);
    public static AtomicBoolean allZipLoadOver = new AtomicBoolean(false);

    /** The preload's detailed logs are written only when logging is on. */
    public static boolean isDebug() {
        return LivingLog.isLogEnabled();
    }

    public static void setHighPriorityFinished(boolean finished) {
        highPriorityFinished.set(finished);
    }

    public static void setAllFinished(boolean finished) {
        allFinished.set(finished);
    }

    public static void setPriorityZipLoadOver(boolean over) {
        priorityZipLoadOver.set(over);
    }

    public static void setAllZipLoadOver(boolean over) {
        allZipLoadOver.set(over);
    }

    /** True once a whole zip pass has ended. */
    public static boolean isPreloadFinished() {
        return allZipLoadOver.get();
    }

    public static void setHighPriorityRemainCount(int count) {
        highPriorityRemainCount.set(count);
    }

    /** High-priority zips not loaded yet; while above 0 avatar gifts cannot be shown. */
    public static int getUnLoadPriorityCounts() {
        return highPriorityRemainCount.get();
    }

    public static int getPendingHighPriorityCount() {
        return getUnLoadPriorityCounts();
    }

    /** The same gate as getUnLoadPriorityCounts: above 0 blocks avatar use. */
    public static int getRestrictionLevel() {
        return getUnLoadPriorityCounts();
    }

    /** 0 while no high-priority zip is pending, so avatar mode may be chosen. */
    public static int getState() {
        return getUnLoadPriorityCounts() > 0 ? 1 : 0;
    }

    public static void setRemainDownloadCount(int count) {
        remainDownloadCount.set(count);
    }

    public static int getRemainDownloadCount() {
        return remainDownloadCount.get();
    }

    public static int getRemainingCount() {
        return getRemainDownloadCount();
    }

    /** Zips not loaded yet, shown with the gift resources still to load. */
    public static int getUnloadedCount() {
        return getRemainDownloadCount();
    }

    public static void setUnloadCount(int count) {
        unloadCount.set(count);
    }

    public static int getUnloadCounts() {
        return unloadCount.get();
    }

    public static int getLoadOverCount() {
        return loadCount.get();
    }

    public static void setMaxClientVersion(int version) {
        maxClientVersion.set(version);
    }

    public static int getMaxClientVersion() {
        return maxClientVersion.get();
    }

    /** Above 1 the resources need a newer client than this one. */
    public static int getMaxPriorityVersion() {
        return getMaxClientVersion();
    }

    public static int getResourceVersion() {
        return getMaxClientVersion();
    }

    public static int getVersionLevel() {
        return getMaxClientVersion();
    }

    public static int getStatus() {
        return getMaxClientVersion();
    }

    public static int getInstanceCount() {
        return getMaxClientVersion();
    }

    /** A zip pass brought something new: the update count is posted. */
    public static void notifyUpdated() {
        postRecordUpdateCounts();
    }

    /**
     * 预加载的数据
     */
    public static VirtualPreLoadBean preLoadBean;
}
