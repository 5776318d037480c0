/*
 * Static entry point of the reporting SDK. init does its work once per process, guarded by
 * initDone, and queues a task on the executor shared with EventDispatcher. That task upgrades
 * stored values, starts NetworkTask, registers a connectivity listener and loads the config. Every
 * onEvent, onPushEvent, page and activity call funnels into dispatchEvent, which hands the event
 * to EventDispatcher.report. Connectivity and screen-on callbacks decide whether to upload cached
 * reports or start SurvivalService, using day and interval checks kept by TimeCache. Static fields
 * such as immediateReport, uploading, pageStarts and resumeTime carry state between these calls.
 */
package com.qihoo.qpush.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.qpush.report.control.StatStorage;
import com.qihoo.qpush.report.event.EventDispatcher;
import com.qihoo.qpush.report.store.ReportStore;
import com.qihoo.qpush.report.network.NetworkTask;
import com.qihoo.qpush.report.network.SurvivalService;
import com.qihoo.qpush.report.storage.ChannelReporter;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.ConnectivityMonitor;
import com.qihoo.qpush.report.storage.DeviceInfo;
import com.qihoo.qpush.report.storage.EventBuilder;
import com.qihoo.qpush.report.storage.GlobalConfig2;
import com.qihoo.qpush.report.storage.SpUtil;
import com.qihoo.qpush.report.storage.SurvivalManager;
import com.qihoo.qpush.report.storage.TimeCache;
import com.qihoo.qpush.report.storage.TimeCache.TimeKey;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * DC SDK的功能门面.
 */
public class StatAgent {
    /**
     * Last value passed to setChannel; getChannel returns it whatever context is given.
     */
    private static String channel;
    private static SurvivalManager survivalManager;
    /**
     * Set at the end of init even when setup threw, so a failed init is not attempted again.
     */
    private static boolean initDone = false;
    private static boolean reportEnabled = true;
    private static boolean collectEnabled = true;
    /**
     * True while an immediate upload runs in startListener's callback, so an overlapping callback
     * returns early instead of starting a second one.
     */
    private static boolean uploading;
    /**
     * When true, a connectivity or screen-on event that passes startListener's day checks uploads
     * at once through reportOnStart(context, true).
     */
    private static boolean immediateReport = false;
    private static boolean realTimeEnabled = false;
    private static boolean sending = false;
    private static boolean started = false;
    private static long lastSendTime;
    private static long lastCheckTime;
    private static String sessionId;
    private static String deviceId;
    private static boolean survivalRegistered = false;
    private static volatile String userId;
    private static long resumeTime;
    /**
     * Start time in milliseconds per page name, written by onPageStart and removed by onPageEnd;
     * it is accessed only inside blocks synchronized on itself.
     */
    private static final HashMap<String, Long> pageStarts = new HashMap<>();


    private StatAgent() {
    }

    private static StatAgent instance = new StatAgent();


    /**
     * Shared with EventDispatcher, so init's setup task, monitor start and queued events all run
     * on the same pool.
     */
    static ExecutorService executor = EventDispatcher.executor;

    /**
     * 注册网络连接监听器.
     * 当网络连接状态变化时，如果满足报网条件则启动报网动作.
     */

    public static void registerConnectivityListener(final Context context) {
        try {
            final Context appContext = GlobalConfig2.getAppContext(context);
            CommonUtil.logDebug("survivalFeedback", "registed=" + survivalRegistered);
            // survivalRegistered turns later calls into no-ops once a listener is in place. It is
            // set only after register returns, so a registration that threw can be tried again.
            if (!survivalRegistered) {
                ConnectivityMonitor.register(appContext, new ConnectivityMonitor.ConnectivityListener() {
                    @Override
                    public void onIdle(boolean networkIsAvailable, int networkClass) {
                    }

                    @Override
                    public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                        CommonUtil.logDebug("survivalFeedback", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                        handleNetworkChange(networkIsAvailable, networkClass);
                    }

                    @Override
                    public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                        CommonUtil.logDebug("survivalFeedback", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                        handleNetworkChange(networkIsAvailable, networkClass);
                    }

                    // Starts nothing once ReportConfig reports the SDK initialized. In overseas
                    // mode the service starts on every event. Otherwise the once-per-day check
                    // always applies, and for any networkClass other than -101 the background
                    // interval from GlobalConfig2 must also have elapsed.
                    private void handleNetworkChange(boolean networkIsAvailable, int networkClass) {
                        CommonUtil.logDebug("survivalFeedback", "当前网络名称：" + networkClass + "," + "networkIsAvailable:" + networkIsAvailable);
                        try {
                            if (ReportConfig.isInitialized(appContext)) return;
                            if (ReportConfig.isOverseas(appContext)) {
                                CommonUtil.logDebug("survivalFeedback", "当前开启了调试模式");
                                startSurvivalService(appContext);
                            } else {
                                if (networkClass == -101) {
                                    if (isBackgroundDataSent(appContext)) return;
                                    startSurvivalService(appContext);
                                } else {
                                    if (!isBackgroundDataIntervalDue(appContext))//后台统计间隔时间是否到达
                                        return;
                                    if (isBackgroundDataSent(appContext)) return;
                                    startSurvivalService(appContext);
                                }
                            }
                        } catch (Throwable e) {
                            CommonUtil.logException("QHStatAgent", "", e);
                        }
                    }
                });
                survivalRegistered = true;
            }
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "checkBackgroundDataInterval", e);
        }
    }

    /**
     * 监听网络状况
     */
    private static void startListener(final Context context) {
        // Each call registers a new listener; init calls it once from its background task.
        CommonUtil.logDebug("QHStatAgent", "startListener");
        try {
            ConnectivityMonitor.register(context, new ConnectivityMonitor.ConnectivityListener() {

                @Override
                public void onIdle(boolean networkIsAvailable, int networkClass) {
                }

                @Override
                public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                    CommonUtil.logDebug("QHStatAgent", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                    // Only an available network leads to a check; the same holds for connectivity
                    // changes.
                    if (networkIsAvailable) {
                        sendIfNeeded();
                    }
                }

                @Override
                public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                    CommonUtil.logDebug("QHStatAgent", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                    if (networkIsAvailable) {
                        sendIfNeeded();
                    }
                }

                private void sendIfNeeded() {

                    // Does nothing unless TimeCache reports StartDate as the same day.
                    if (!TimeCache.isSameDay(context, TimeKey.StartDate.name())) {
                        return;
                    }
                    // If LastSendDate is the same day, waits one second and calls
                    // reportOnStart(context, false) only when ReportStore.hasCachedReports returns
                    // false. Any exception in this path is dropped, and the immediate upload below
                    // is skipped.
                    if (TimeCache.isSameDay(context, TimeKey.LastSendDate.name())) {
                        try {
                            Thread.sleep(1000L);
                            boolean hasCachedReports = ReportStore.hasCachedReports(context);
                            if (!hasCachedReports) {
                                CommonUtil.logDebug("QHStatAgent", "has data, starting...");
                                CommonUtil.reportOnStart(context, false);
                            }
                        } catch (Throwable e) {
                        }
                        return;
                    }
                    // Otherwise an upload happens at once only after setImmediateReport(true).
                    if (immediateReport) {
                        CommonUtil.logDebug("QHStatAgent", "立即上报");
                        if (uploading) {
                            return;
                        }
                        uploading = true;
                        CommonUtil.reportOnStart(context, true);
                        uploading = false;
                    }
                }
            });
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "startListener", e);
        }

    }

    /**
     * 相隔一天后台数据才发送
     */
    private static boolean isBackgroundDataSent(Context context) {
        // A failure counts as not sent, so the caller may go on to start the service.
        try {
            return TimeCache.isSameDay(context, TimeKey.SurvivalSendDate.name());
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "checkBackgroundDataIsSend", e);
            return false;
        }
    }

    /**
     * 是否到达统计时间间隔
     */
    private static boolean isBackgroundDataIntervalDue(Context context) {
        // The interval comes from GlobalConfig2.getTimeIntervalBg and is checked against
        // SurvivalSendTime. A failure counts as not elapsed, which blocks the start.
        try {
            long time = GlobalConfig2.getTimeIntervalBg(context);
            return TimeCache.isIntervalElapsed(context, TimeKey.SurvivalSendTime.name(), time);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "checkBackgroundDataInterval", e);
            return false;
        }
    }

    /**
     * 启动 SurvivalService
     */
    protected static void startSurvivalService(Context context) {
        Intent intent = new Intent(context, SurvivalService.class);
        context.startService(intent);
    }

    public static void setImmediateReport(boolean immediateReport) {
        StatAgent.immediateReport = immediateReport;
    }

    public static String getChannel(Context context) {
        return channel;
    }


    public static synchronized void init(Context context) {
        // Only the first call does work; because the method is synchronized, concurrent first
        // calls cannot both pass this check.
        if (initDone) {
            return;
        }
        Context appContext;
        // Falls back to the given context if the application context cannot be obtained.
        try {
            appContext = context.getApplicationContext();
        } catch (Throwable e) {
            appContext = context;
        }
        try {
            GlobalConfig2.init(appContext);
            final Context c = appContext;
            SafeTask safeTask = new SafeTask() {
                @Override
                public void runSafely() throws Throwable {
                    // SpUtil.upgradeAll runs first, before the network task, the listener and the
                    // config load. StatStorage.refresh is skipped once ReportConfig reports
                    // initialized. Exceptions inside the task are dropped silently.
                    try {
                        SpUtil.upgradeAll(c);
                        NetworkTask.start(c);
                        startListener(c);//监听手机网络状态
                        GlobalConfig2.loadConfig(c);
                        if (ReportConfig.isInitialized(context)) return;
                        StatStorage.refresh(c);
                    } catch (Throwable e) {
                    }
                }
            };
            executor.execute(safeTask);
        } catch (Throwable e) {
            // When CommonUtil.isBitSet(GlobalConfig2.getFeedback(context), 2) holds, the stack
            // trace is queued as a report tagged dcsdk, which sendEventLog caps through
            // GlobalConfig2.reportFlag.
            if (CommonUtil.isBitSet(GlobalConfig2.getFeedback(context), 2)) {
                String content = CommonUtil.getStackTraceString(e);
                reportEventAsync(context, content, "dcsdk");
            }
            CommonUtil.logException("QHStatAgent", "", e);
        }

        initDone = true;
    }


    public static void startMonitor(Context context) {
        try {
            // init is a no-op after its first call, so calling it here matters only when
            // startMonitor comes first.
            init(context);
            final Context c = GlobalConfig2.getAppContext(context);
            Runnable task = new SafeTask() {
                @Override
                public void runSafely() throws Throwable {
                    survivalManager = SurvivalManager.getInstance();
                    survivalManager.start(c);
                }
            };

            // The thread object is not started itself; the executor runs it as a Runnable on a
            // pool thread.
            Thread thread = new ShadowThread(task, "\u200bcom.qihoo.qpush.report.c");
            executor.execute(thread);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onError", e);
        }

    }

    public static void setRealTimeEnabled(boolean set) {
        realTimeEnabled = set;
    }


    /**
     * The channel is stored before reporting, so getChannel returns it even if
     * ChannelReporter.report throws; that failure is logged.
     */
    public static void setChannel(Context context, String channel) {
        try {
            StatAgent.channel = channel;
            String appKey = CommonUtil.getAppKey(context);
            ChannelReporter.report(context, appKey, "ch", channel);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "setChannel", e);
        }
    }

    /**
     * Reports tagged dcsdk, in any letter case, are limited by the shared GlobalConfig2.reportFlag
     * counter: each one that passes raises it, and once it is 3 or more they are dropped. Other
     * tags are not limited. The event is stored as an exception report and is uploaded at once
     * only in overseas mode with an available network.
     */
    private static void sendEventLog(Context c, String content, String tag) {
        init(c);
        if (null != tag) {
            if (tag.equalsIgnoreCase("dcsdk")) {
                if (GlobalConfig2.reportFlag >= 3) {
                    return;
                }
                GlobalConfig2.reportFlag++;
            }
        }

        JSONObject json = EventBuilder.build(content, c, tag);
        CommonUtil.logDebug("QHStatAgent", json.toString());

        Context appContext = GlobalConfig2.getAppContext(c);
        String name = DeviceInfo.collect(appContext);
        ReportStore.addExceptionReport(appContext, name, json, true);
        if (ReportConfig.isOverseas(appContext) && CommonUtil.isNetworkAvailable(appContext)) {
            CommonUtil.reportOnStart(c, true);
        }
    }

    /**
     * 在线程池中异步上报事件
     */
    public static void reportEventAsync(Context context, String eventName, String eventValue) {
        // The second argument becomes the report content and the third its tag, as init does with
        // a stack trace and dcsdk. sendEventLog calls init itself, so init need not have been
        // called first.
        try {
            final Context c = GlobalConfig2.getAppContext(context);
            Runnable task = new SafeTask() {
                @Override
                public void runSafely() throws Throwable {
                    try {
                        sendEventLog(c, eventName, eventValue);
                    } catch (Throwable t) {
                        CommonUtil.logException("QHStatAgent", "", t);
                    }
                }
            };
            executor.execute(task);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onError", e);
        }

    }


    /**
     * report custom event data
     */
    public static void onEvent(Context context, String eventId) {

        try {
            // Defaults shared by the short overloads: count 1, level L5, scope A, and no name, tag
            // or extra.
            dispatchEvent(context, eventId, null, null, 1, EventLevel.L5, EventScope.A, null, null);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onEvent", e);
        }

    }


    /**
     * @param params  键和值都应为字符串
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        try {
            dispatchEvent(context, eventId,null, params, 1, EventLevel.L5, EventScope.A, null, null);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onEvent", e);
        }

    }

    /**
     * Every event call in this class ends here; exceptions from EventDispatcher.report are caught
     * and logged.
     */
    private static void dispatchEvent(Context context, String eventId, String eventName, HashMap<String, String> params, int count, EventLevel level, EventScope scope, String tag, EventExtra extra) {
        try {
            EventDispatcher.report(context, eventId, eventName, params, count, level, scope, tag, extra);
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "onEvent", e);
        }
    }

    public static void onEvent(Context context, String eventId, int count) {
        dispatchEvent(context, eventId, null, null, count, EventLevel.L5, EventScope.A, null, null);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params, int count) {
        dispatchEvent(context, eventId, null, params, count, EventLevel.L5, EventScope.A, null, null);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params, int count, EventLevel level, EventScope scope) {
        dispatchEvent(context, eventId, null, params, count, level, scope, null, null);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params, int count, EventLevel level, EventScope scope, String tag, EventExtra extra) {
        dispatchEvent(context, eventId, null, params, count, level, scope, tag, extra);
    }

    /** A push message's event (shown, clicked, ...) as "$push". */
    public static void onPushEvent(Context context, String msgId, int event) {
        // Sent as event $push, with the message id and the numeric event code as string values.
        HashMap<String, String> params = new HashMap<>();
        params.put("msgId", msgId);
        params.put("event", String.valueOf(event));
        dispatchEvent(context, "$push", null, params, 1, EventLevel.L5, EventScope.A, null, null);
    }

    public static void onPushEvent(Context context, String eventId, int level, String msgId) {
        // The level argument travels as the string parameter level; the EventLevel stays L5.
        HashMap<String, String> params = new HashMap<>();
        params.put("msgId", msgId);
        params.put("level", String.valueOf(level));
        dispatchEvent(context, eventId, null, params, 1, EventLevel.L5, EventScope.A, null, null);
    }

    /** A page's time on screen, from onPageStart to onPageEnd, is reported as "$page" in seconds. */
    public static void onPageStart(Context context, String pageName) {
        // A second start for the same page overwrites the earlier start time.
        synchronized (pageStarts) {
            pageStarts.put(pageName, System.currentTimeMillis());
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        Long start;
        synchronized (pageStarts) {
            // Removing the entry means a second onPageEnd without a new start reports nothing.
            start = pageStarts.remove(pageName);
        }
        if (start != null) {
            // The duration is truncated to whole seconds and sent as the count, with the page name
            // as tag. For example, 2,999 ms gives 2, and a page shown for under a second gives 0.
            int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
            dispatchEvent(context, "$page", null, null, seconds, EventLevel.L5, EventScope.A, pageName, null);
        }
    }

    /** A screen's time in the foreground, from onResume to onPause, is reported as "$activity" in seconds. */
    public static void onResume(Context context) {
        // One timestamp is shared by all screens, so a second onResume before onPause restarts the
        // timing.
        resumeTime = System.currentTimeMillis();
    }

    public static void onPause(Context context) {
        // resumeTime is reset to 0, so an onPause without a preceding onResume reports nothing.
        // The tag is the value of CommonUtil.getPackageSimpleName.
        if (resumeTime > 0) {
            int seconds = (int) ((System.currentTimeMillis() - resumeTime) / 1000);
            resumeTime = 0;
            dispatchEvent(context, "$activity", null, null, seconds, EventLevel.L5, EventScope.A, CommonUtil.getPackageSimpleName(context), null);
        }
    }

    public static void setUserId(Context context, String uid) {
        userId = uid;
    }

    public static String getUserId() {
        return userId;
    }

    /** The device's id of the report agent (M2), made once and kept. */
    public static String getM2(Context context) {
        return CommonUtil.getDeviceId2(context);
    }

    public static boolean isRealTimeEnabled() {
        return realTimeEnabled;
    }

    @SuppressLint("InlinedApi")
    public static void setDefaultReportPolicy(Context context, int flag) {
        try {
            init(context);
            Context appContext = GlobalConfig2.getAppContext(context);
            CommonUtil.logDebug("reportType", "" + flag);
            // Only 0 and 1 are accepted; any other flag is ignored and nothing is stored. Changing
            // the stored policy from 0 to 1 calls reportOnStart(appContext, false), and from 1 to
            // 0 calls flushReport; a matching value is only rewritten. Example: stored 0 and flag
            // 1 trigger reportOnStart, then 1 is saved as a Long under local_report_policy.
            if (flag == 0 || flag == 1) {
                if (flag == 1 && CommonUtil.getLocalReportPolicy(appContext) == 0) {
                    CommonUtil.reportOnStart(appContext, false);
                } else if (flag == 0 && CommonUtil.getLocalReportPolicy(appContext) == 1) {
                    CommonUtil.flushReport(appContext);
                }

                SpUtil.putValue(appContext, "local_report_policy", Long.valueOf(flag));
            }
        } catch (Throwable e) {
            CommonUtil.logException("QHStatAgent", "setDefaultReportPolicy", e);
        }

    }

    /**
     * Passed through to EventDispatcher; the public shortcuts use L5.
     */
    public enum EventLevel {
        L1, L5, L9;
    }

    /**
     * Passed through to EventDispatcher; the public shortcuts use A.
     */
    public enum EventScope {
        A, B;
    }


}
