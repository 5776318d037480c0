package com.dalvalor.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of a draft (clip files, labels, record and music marks) kept as text in its record: a JSON
 * array. Drafts of old versions kept the marks as comma-separated numbers (parseLegacyList).
 */
public class ToffeeUtils {

    private static final Gson GSON = new Gson();

    public static String listToString(List<?> list) {
        return list == null ? null : GSON.toJson(list);
    }

    /** Marks saved by listToString; null when there are none or the text is not a list. */
    public static ArrayList<Integer> parseList(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return GSON.fromJson(text, new TypeToken<ArrayList<Integer>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Marks of an old draft: numbers separated by commas (brackets and blanks are skipped). */
    public static ArrayList<Integer> parseLegacyList(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        for (String part : text.replace("[", "").replace("]", "").split(",")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            try {
                list.add(Integer.parseInt(p));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return list;
    }

    /** Texts saved by listToString (file paths, labels); null when there are none or the text is not a list. */
    public static ArrayList<String> parseStringList(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return GSON.fromJson(text, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static ArrayList<String> stringToList(String text) {
        return parseStringList(text);
    }
}
