package com.dalvalor.network;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Gson for the short-video tools' server answers and saved beans. */
public class ToffeeGsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
