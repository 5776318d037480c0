package com.engine.utils;

import android.text.TextUtils;
import android.util.Log;

import com.engine.gson.Ignore;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gson bridge for the beans the server sends. Text that is empty or does not map to the type
 * gives null (callers skip such entries); objects are written back out as JSON text. Fields marked
 * with com.engine.gson.Ignore are skipped.
 */
public class JSONUtils {

    private static final String TAG = "JSONUtils";
    /** Fields marked @Ignore are left out both ways. */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public static <T> T fromJson(Class<T> cls, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException | IllegalStateException e) {
            Log.w(TAG, "fromJson " + cls.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        return parseJson(json, type);
    }

    public static <T> T parseJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            Log.w(TAG, "parseJson failed: " + e.getMessage());
            return null;
        }
    }

    /** A JSON array as a list of its elements; null if the text is no such array. */
    public static <T> List<T> fromJsonArray(Class<T[]> cls, String json) {
        T[] array = fromJson(cls, json);
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }

    public static <T> List<T> fromJsonList(Class<T[]> cls, String json) {
        return fromJsonArray(cls, json);
    }

    public static <T> List<T> parseArray(Class<T[]> cls, String json) {
        return fromJsonArray(cls, json);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static String toJsonString(Object obj) {
        return GSON.toJson(obj);
    }
}
