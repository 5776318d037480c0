/*
 * Converts between JSON text and Java objects through one shared static Gson instance. The parsing
 * helpers print any exception and hand back null or an empty list. fromJsonType is the exception:
 * it lets errors reach the caller.
 */
package com.welsatix.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * json字符串转换对象工具类
 */
@SuppressWarnings({"all"})
public class MTJSONUtils<T> {

    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, final Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Parses a JSON array into a new mutable ArrayList. If parsing throws, or yields no array so
    // that Arrays.asList fails, the result is an empty list instead.
    public static <T> List<T> fromJsonArray(final Class<T[]> clazz, String json) {
        try {
            T[] array = gson.fromJson(json, clazz);
            return new ArrayList<T>(Arrays.asList(array));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public static final <T> T fromJsonType(String jsonString, Type type) {
        return gson.fromJson(jsonString, type);
    }

    public static <T> String toJson(T t) {
        return gson.toJson(t);
    }

    // Reparses the element's text form, so a null element ends in null.
    public static <T> T fromJson(JsonElement jsonObject, final Class<T> clazz) {
        try {
            return gson.fromJson(jsonObject.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
