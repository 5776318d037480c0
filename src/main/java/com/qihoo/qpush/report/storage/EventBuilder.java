/*
 * Turns an event, or a failure text with its tag, into a JSONObject. Both paths end in putCommon,
 * which adds the user id when one is set, plus the channel and the version name.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;

import com.qihoo.qpush.report.EventExtra;
import com.qihoo.qpush.report.StatAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the records that the report agent keeps: an event with its attributes, or a failure
 * text with its tag.
 */
public class EventBuilder {

    /**
     * A null label or page leaves that key out, while a null eventMap still gives an empty
     * attributes object; any JSON or lookup error propagates to the caller.
     */
    public static JSONObject buildEvent(Context context, String eventId, String label, HashMap<String, String> eventMap,
                                        int duration, String pageName, EventExtra extra, long endTimestamp) throws Exception {
        JSONObject event = new JSONObject();
        event.put("id", eventId);
        if (label != null) {
            event.put("label", label);
        }
        JSONObject attributes = new JSONObject();
        if (eventMap != null) {
            for (Map.Entry<String, String> e : eventMap.entrySet()) {
                attributes.put(e.getKey(), e.getValue());
            }
        }
        event.put("attributes", attributes);
        event.put("duration", duration);
        if (pageName != null) {
            event.put("page", pageName);
        }
        event.put("time", endTimestamp);
        putCommon(context, event);
        return event;
    }

    /**
     * Unlike buildEvent, errors are logged and swallowed, so the returned object may lack every
     * field after the failing put.
     */
    public static JSONObject build(String content, Context context, String tag) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("tag", tag);
            json.put("time", System.currentTimeMillis());
            putCommon(context, json);
        } catch (Throwable e) {
            CommonUtil.logException("EventBuilder", "", e);
        }
        return json;
    }

    private static void putCommon(Context context, JSONObject json) throws Exception {
        // uid is omitted while no user id is set.
        if (StatAgent.getUserId() != null) {
            json.put("uid", StatAgent.getUserId());
        }
        json.put("channel", CommonUtil.getChannel(context));
        json.put("version", CommonUtil.getVersionName(context));
    }
}
