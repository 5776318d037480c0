/*
 * Holds lists of Serializable items in one process-wide static map keyed by string. Callers store
 * data under a key and fetch or remove it later, and an entry stays until remove is called.
 */
package com.bralefen.picturecreate.util;

import androidx.collection.ArrayMap;

import java.io.Serializable;
import java.util.ArrayList;

public class FuckTransactionTooLargeExceptionUtils {

    private static final ArrayMap<String, ArrayList<? extends Serializable>> cache = new ArrayMap<>();

    public static boolean contains(String key) {
        return cache.containsKey(key);
    }

    public static void putData(String key, ArrayList<? extends Serializable> data) {
        cache.put(key, data);
    }

    public static Serializable get(String key) {
        return cache.get(key);
    }

    public static void remove(String key) {
        cache.remove(key);
    }

}
