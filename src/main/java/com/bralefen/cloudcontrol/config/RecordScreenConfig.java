package com.bralefen.cloudcontrol.config;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import org.json.JSONObject;

/**
 * Limits for recording a clip of a live room, from cloud control: "watch_record_screen_video_config"
 * ({"min_time":s,"max_time":s,"width":px}) and "record_screen_interval_config" (seconds between
 * two recordings).
 */
public final class RecordScreenConfig {

    static final String KEY_VIDEO = "watch_record_screen_video_config";
    static final String KEY_INTERVAL = "record_screen_interval_config";
    static final int DEFAULT_MIN_SECONDS = 5;
    static final int DEFAULT_MAX_SECONDS = 60;
    static final int DEFAULT_WIDTH = 368;
    static final int DEFAULT_INTERVAL_SECONDS = 60;

    private RecordScreenConfig() {
    }

    private static JSONObject config() {
        String s = PreferenceManagerLite.getString(KEY_VIDEO, "");
        if (!TextUtils.isEmpty(s)) {
            try {
                return new JSONObject(s);
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    private static int positive(int value, int def) {
        return value > 0 ? value : def;
    }

    public static int getMinRecordSeconds() {
        return positive(config().optInt("min_time"), DEFAULT_MIN_SECONDS);
    }

    public static int getMaxRecordSeconds() {
        return Math.max(positive(config().optInt("max_time"), DEFAULT_MAX_SECONDS), getMinRecordSeconds());
    }

    /** Width of the recorded video in pixels, made even. */
    public static int getRecordWidth() {
        return positive(config().optInt("width"), DEFAULT_WIDTH) & ~1;
    }

    /** [0]: least seconds before a stop counts; [1]: seconds to wait between two recordings. */
    public static int[] getRecordDurations() {
        return new int[]{getMinRecordSeconds(),
                positive(PreferenceManagerLite.getInt(KEY_INTERVAL, DEFAULT_INTERVAL_SECONDS), DEFAULT_INTERVAL_SECONDS)};
    }
}
