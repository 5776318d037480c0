package com.qihoo.qpush.report.storage;

import android.content.Context;

import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.store.ReportStore;

import org.json.JSONObject;

/**
 * Reports the app's channel: once a day, with the first event of the day, as a "$channel" event
 * (from a service or not); the day mark is dropped when the remote config changes, so the next
 * event reports it again.
 */
public class ChannelReporter {
    private static final String DAY_KEY = "ChannelReportDate";

    public static void report(Context context, String appKey, String key, String value) {
        notifyChannel(context);
    }

    public static void reportChannel(Context context, boolean fromService) throws Exception {
        if (TimeCache.isSameDay(context, DAY_KEY)) {
            return;
        }
        TimeCache.saveCurrentDate(context, DAY_KEY);
        JSONObject event = new JSONObject();
        event.put("id", "$channel");
        event.put("channel", CommonUtil.getChannel(context));
        event.put("service", fromService);
        event.put("time", System.currentTimeMillis());
        ReportStore.addEventReport(context, event, false, StatAgent.EventLevel.L5);
    }

    public static void notifyChannel(Context context) {
        ValueCache.remove(context, DAY_KEY);
    }
}
