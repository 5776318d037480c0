/*
 * Records custom events for upload. reportEvent initialises the agent, checks the custom-event
 * permission (bit 16 of the control params, waived for ids starting with $) and the sampling plan,
 * tags the call source and saves the built event to the store. L9 events, and any event in debug
 * mode with network, also set the upload level to L9 and trigger an upload at once. Failures are
 * logged and, when error flag 2 is set, reported as an error event. getExecutor lazily builds one
 * wrapped single-thread executor behind a double-checked lock.
 */
package com.qihoo.sdk.report.adv;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.CallSource;
import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.PrefUtil;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.executor.ExecutorWrapper;
import com.qihoo.sdk.report.store.EventStore;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class EventReporter {
    /**
     * Volatile so the double-checked lock in getExecutor publishes a fully built executor.
     */
    private static volatile ExecutorService executor;

    public static ThreadLocal<Bundle> bundleHolder = new ThreadLocal<>();
    public static ExecutorService getExecutor(Context context) {
        if (executor == null) {
            synchronized (EventReporter.class) {
                if (executor == null) {
                    // ExecutorWrapper.init runs inside the lock, once, before the first wrap.
                    ExecutorWrapper.init(context);
                    executor = ExecutorWrapper.wrap(ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.sdk.report.a.g"));
                }
            }
        }
        return executor;
    }

    /**
     * 上报
     *
     * @param eventId    收集的事件id
     * @param label      收集的事件标签
     * @param params     自定义参数
     */
    public static void reportEvent(Context context, String eventId, String label, Map<String, Object> params,
                                   int du, QHStatAgent.DataUploadLevel dataUploadLevel, QHStatAgent.SamplingPlan samplingPlan, String serverData, AbTestTag getAbTestData) {
        // dataUploadLevel and samplingPlan are dereferenced through name() here and below, so
        // neither may be null.
        CommonUtils.debug("Event", "onEvent:" + eventId + "," + "DataUploadLevel" + ":" + dataUploadLevel.name());
        QHStatAgent.init(context);
        final Context reportContext = ReportConfig.getAppContext(context);
        boolean isActivity = false;
        if (context instanceof Activity) {
            isActivity = true;
        }
        boolean isService = false;
        if (!isActivity && context instanceof Service) {
            isService = true;
        }
        StackTraceElement[] stackTraceElements = null;
        // For contexts that are neither an Activity nor a Service, the stack is captured here on
        // the caller's thread so isCalledFrom can tell whether the call came through
        // QHStatAgent.onEvent.
        if (!isActivity && !isService) {
            stackTraceElements = Thread.currentThread().getStackTrace();
        }
        // Taken before the checks, so the event time is the moment of the call.
        final long curTimestamp = System.currentTimeMillis();
        try {
            CommonUtils.applySamplingPlan(context, samplingPlan.name());
            // Without bit 16 only ids starting with $ are kept; any other id is dropped with a
            // warning.
            if (!ReportConfig.getControlParams(reportContext).isEnabled(16)
                    && !eventId.startsWith("$")) {
                CommonUtils.warn("Event", "Qdas SDK  没有开通'自定义事件'权限，如需开通，请联系数据中心", null);
                return;
            }
            boolean shouldReport = ReportConfig.shouldSample(reportContext, samplingPlan.name());
            if (!shouldReport) {
                CommonUtils.warn("Event", "Qdas SDK  '自定义事件'设置了'采样'，如有问题，请联系数据中心", null);
                return;
            }
            CommonUtils.debug("Event", "SamplingPlan:" + samplingPlan.name() + ",shouldReport:" + shouldReport);
            // A Service caller counts as true; otherwise the captured stack decides, and for an
            // Activity the null stack is passed.
            CallSource.record(reportContext, isService ? true :
                    CommonUtils.isCalledFrom(stackTraceElements, QHStatAgent.class.getName(), "onEvent"));
            // Always saved at level L5; the requested level only decides the immediate upload
            // below.
            EventStore.save(reportContext, EventBuilder.build(reportContext, eventId, label, params, du, serverData, getAbTestData, curTimestamp), true, QHStatAgent.DataUploadLevel.L5);
            if (dataUploadLevel == QHStatAgent.DataUploadLevel.L9 ||
                    (QHConfig.isDebugMode(reportContext) && CommonUtils.isNetworkAvailable(reportContext))) {
                PrefUtil.saveUploadLevel(reportContext, "L9");
                CommonUtils.triggerUpload(reportContext, true);
            }
        } catch (Throwable t) {
            // Errors raised while reporting the error are swallowed, so this block never throws.
            try {
                if (CommonUtils.isFlagSet(ReportConfig.getErrorFlags(), 2)) {
                    QHStatAgent.onError(reportContext, CommonUtils.getStackTraceString(t), "dcsdk");
                }
                CommonUtils.error("Event", "", t);
            } catch (Throwable ignored) {
            }
        }
    }
}
