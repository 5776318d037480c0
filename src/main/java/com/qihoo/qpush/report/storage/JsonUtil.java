package com.qihoo.qpush.report.storage;

import org.json.JSONObject;

/**
 * Reads of the remote config: a missing or unreadable key gives the default.
 */
public class JsonUtil {

    public static String getString(JSONObject obj, String key, String defaultValue) {
        return obj.has(key) ? obj.optString(key, defaultValue) : defaultValue;
    }

    public static long getLong(JSONObject obj, String key, long defaultValue) {
        return obj.has(key) ? obj.optLong(key, defaultValue) : defaultValue;
    }
}
