package com.bralefen.virtualpreload;

import com.bralefen.manager.EventBusManager;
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

    /**
     * 预加载的数据
     */
    public static VirtualPreLoadBean preLoadBean;
}
