package com.qihoo.sdk.report;

// Stand-in for the statistics report agent: events are kept and logged locally, never sent to any host.

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QHStatAgent {
    private static final String TAG = "QHStatAgent";
    private static final String PREFS = "qhstat_agent";
    private static final String KEY_M2 = "m2";
    /** Kept events are capped so a long session does not grow without bound. */
    private static final int MAX_EVENTS = 500;

    /** How soon an event asks to be uploaded; L9 is the most urgent. */
    public enum DataUploadLevel {
        L5, L9
    }

    /** Sampling plan an event is counted under; NONE means no sampling. */
    public enum SamplingPlan {
        NONE, A, B
    }

    /** One event as the agent keeps it. */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final int count;
        public final DataUploadLevel level;
        public final String userId;
        public final long time;

        Event(String id, Map<String, String> attributes, int count, DataUploadLevel level, String userId) {
            this.id = id;
            this.attributes = attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes);
            this.count = count;
            this.level = level;
            this.userId = userId;
            this.time = System.currentTimeMillis();
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static final List<String> pages = new ArrayList<>();
    private static volatile String userId;

    public static void init(Context context) {
        // Nothing to start: there is no upload service.
    }

    /** Events kept so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(Context context, String uid) {
        userId = uid;
    }

    /**
     * Device id of the report SDK: the MD5 of the Android id, or of a random id kept in the
     * app's preferences when no Android id is at hand. The same device always gets the same value.
     */
    public static String getM2(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String m2 = sp.getString(KEY_M2, null);
        if (m2 != null) {
            return m2;
        }
        String seed = null;
        try {
            seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (seed == null || seed.isEmpty()) {
            seed = UUID.randomUUID().toString();
        }
        m2 = md5(seed);
        sp.edit().putString(KEY_M2, m2).apply();
        return m2;
    }

    public static void onEvent(Context context, String eventId, int count) {
        record(eventId, null, count, DataUploadLevel.L5);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> attributes, int count) {
        record(eventId, attributes, count, DataUploadLevel.L5);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> attributes, int count,
                               DataUploadLevel level, SamplingPlan plan) {
        record(eventId, attributes, count, level);
    }

    public static void onEvent(Context context, String eventId, String label, int count,
                               DataUploadLevel level, SamplingPlan plan) {
        HashMap<String, String> attributes = new HashMap<>();
        if (label != null && !label.isEmpty()) {
            attributes.put("label", label);
        }
        record(eventId, attributes, count, level);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> attributes, int count,
                               DataUploadLevel level, SamplingPlan plan, String serverData, AbTestTag abTestTag) {
        HashMap<String, String> all = attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes);
        if (serverData != null && !serverData.isEmpty()) {
            all.put("serverData", serverData);
        }
        record(eventId, all, count, level);
    }

    public static void onPushEvent(Context context, String msgId, int event) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("msgId", msgId);
        attributes.put("event", String.valueOf(event));
        record("$push", attributes, 1, DataUploadLevel.L5);
    }

    public static void onPushEvent(Context context, String event, int level, String msgId) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("msgId", msgId);
        attributes.put("level", String.valueOf(level));
        record(event, attributes, 1, DataUploadLevel.L5);
    }

    public static void onError(Context context, String error, String tag) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("error", error);
        attributes.put("tag", tag);
        record("$error", attributes, 1, DataUploadLevel.L5);
    }

    public static void onPageStart(Context context, String pageName) {
        synchronized (pages) {
            pages.add(pageName);
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        synchronized (pages) {
            if (!pages.remove(pageName)) {
                return;
            }
        }
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("page", pageName);
        record("$page", attributes, 1, DataUploadLevel.L5);
    }

    /** Session start/stop only matter to the upload service, which this stand-in lacks. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    private static void record(String eventId, Map<String, String> attributes, int count, DataUploadLevel level) {
        if (eventId == null) {
            return;
        }
        Event event = new Event(eventId, attributes, count, level, userId);
        synchronized (events) {
            if (events.size() >= MAX_EVENTS) {
                events.remove(0);
            }
            events.add(event);
        }
        Log.d(TAG, "event " + eventId + " " + event.attributes);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return s;
        }
    }
}
