/*
 * Single entry point that routes display statistics calls to one DisplayStatisticManager per tag,
 * creating managers on first use. Loading the class starts a main-thread Handler loop that asks
 * every live manager to upload, first 60 seconds after class load and then 60 seconds after each
 * run. Callers usually record appearances or reports under a tag, call enableUpload for that tag,
 * and later flush, clear or finish it.
 */
package com.bralefen.main.statistic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.utils.LivingLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayStatisticRouter {
    /**
     * Declared before the static block, so Java initializes it first and startPeriodicUpload runs
     * on a fully built instance.
     */
    static DisplayStatisticRouter instance = new DisplayStatisticRouter();

    private Map<String, DisplayStatisticManager> managers = new HashMap<String, DisplayStatisticManager>();
    /**
     * After each upload pass the runnable reposts itself with a 60 s delay, so passes repeat for
     * the life of the process.
     */
    private Runnable checkUploadRunnable = new Runnable() {
        @Override
        public void run() {
            uploadAll();
            boolean s = handler.postDelayed(this, 60 * 1000);
            LivingLog.logInfo("DisplayStatisticRouter", "queue checkToUpLoadRunnable " + s);
        }
    };


    private void uploadAll() {
        for (DisplayStatisticManager manager :
                managers.values()) {
            manager.uploadReports();
        }
    }

    private void removeManager(String tag) {
        managers.remove(tag);
    }

    public static DisplayStatisticRouter getInstance() {
        return instance;
    }

    /**
     * Any call with an unseen tag creates and stores a new manager, whose uploading starts
     * disabled. A null tag is a valid HashMap key here.
     */
    private DisplayStatisticManager getManager(String tag) {
        DisplayStatisticManager manager = managers.get(tag);
        if (manager == null) {
            manager = new DisplayStatisticManagerImpl(tag);
            managers.put(tag, manager);
        }
        return manager;
    }

    private Handler handler;


    /**
     * The null check means the loop is scheduled at most once, even if this method were called
     * again.
     */
    private void startPeriodicUpload() {
        if (handler == null) {
            Looper mainLooper = Looper.getMainLooper();
            handler = new Handler(mainLooper);
            boolean s = handler.postDelayed(checkUploadRunnable, 60 * 1000);
            LivingLog.logInfo("DisplayStatisticRouter", "queue checkToUpLoadRunnable " + s);
        }
    }

    static {
        instance.startPeriodicUpload();
    }

    /**
     * 直接上报一条
     */
    public void reportItem(DisplayStatisticManagerImpl.ReportItem reportItem) {
        // reportItem must be non-null, because its tag is read to choose the manager.
        DisplayStatisticManager manager = getManager(reportItem.tag);
        manager.reportItem(reportItem);
    }

    /**
     * 加入一条可见数据，后续如果加入了，不可见的数据，则会上报
     *
     * @param attachAt  加入时间
     * @param until     最后可见
     * @param staticTag 显示位置
     * @param tjdot     统计id
     */
    public void addAppear(long attachAt, long until, String staticTag, String tjdot) {
        DisplayStatisticManager manager = getManager(staticTag);
        manager.addAppear(attachAt, until, staticTag, tjdot);
    }

    /**
     * 容器位置记录可见数据
     */
    public void addAppearList(long attachAt, long until, String staticTag, List<String> tjdots) {
        // Null or empty lists are skipped, and so are empty tjdot entries inside a list.
        if (tjdots == null || tjdots.size() <= 0) {
            return;
        }
        for (String tjdot : tjdots) {
            if (TextUtils.isEmpty(tjdot)) {
                continue;
            }
            addAppear(attachAt, until, staticTag, tjdot);
        }
    }

    /**
     * 解析view，将可能的可见数据加入到待上报池中
     *
     * @param tag  上报标记
     * @param view 容器
     */
    public void processAppear(String tag, View view) {
        getManager(tag).processAppear(tag, view);
    }

    /**
     * 直接将可上报的数据加入到待上报池中。
     */
    public void addAppearItem(String tag, DisplayStatisticManagerImpl.ReportItem reportItem) {
        getManager(tag).addAppearItem(tag, reportItem);
    }


    /**
     * 上报view对应的数据.
     */
    public void reportView(long attachAt, long until, String staticTag, View view) {
        getManager(staticTag).reportViewDisplay(attachAt, until, staticTag, view);
    }

    /**
     * 直接上报一条可见报道，不关心view内容，view类型.
     */
    public void reportDisplay(long attachAt, long until, String staticTag, String tjdot) {
        getManager(staticTag).reportDisplay(attachAt, until, staticTag, tjdot);
    }

    /**
     * 上报一条曝光数据.
     */
    public void reportItemNow(DisplayStatisticManagerImpl.ReportItem reportItem) {
        // Goes through the same manager.reportItem path as reportItem. The item is only cached and
        // leaves with the next uploadReports.
        DisplayStatisticManager manager = getManager(reportItem.tag);
        manager.reportItem(reportItem);
    }

    /**
     * 上报tag标记的数据，并清空
     */
    public void flushAndClear(String tag) {
        // If uploading was never enabled for this tag, the upload does nothing and clear then
        // discards the pending items.
        DisplayStatisticManager manager = getManager(tag);
        manager.uploadReports();
        manager.clear();
    }

    /**
     * tag标记完成上报，会上报保存的数据.
     *
     * @param flush 是否要上报当前保存的数据
     */
    public void finishManager(String tag, boolean flush) {
        // After removal, a later call with the same tag creates a fresh manager with empty sets
        // and uploading disabled. A tag with no manager gets one created by getManager only to be
        // removed at once.
        if (flush) {
            getManager(tag).uploadReports();
        }
        removeManager(tag);
    }

    /**
     * 接口调用才会上报
     */
    public void enableUpload(String tag) {
        getManager(tag).enableUpload();
    }
}
