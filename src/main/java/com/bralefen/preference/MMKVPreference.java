package com.bralefen.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Key-value stores opened by id. Stand-in for the memory-mapped store: each id is kept in its own
 * preferences file ("mmkv_" + id), and a plain preferences file can be copied into it.
 */
public class MMKVPreference {
    public static boolean enabled = true;
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The store with this id; spName is the plain preferences file it was imported from. */
    public static SharedPreferences getSharedPreferences(Context context, String mmapId, String spName) {
        Context c = appContext != null ? appContext : context;
        return c.getSharedPreferences("mmkv_" + mmapId, Context.MODE_PRIVATE);
    }

    /** Copies every value of the preferences file spName into the store mmapId. */
    @SuppressWarnings("unchecked")
    public static void importFromSharedPreferences(Context context, String mmapId, String spName) {
        SharedPreferences from = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor to = getSharedPreferences(context, mmapId, spName).edit();
        for (Map.Entry<String, ?> e : from.getAll().entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                to.putString(e.getKey(), (String) v);
            } else if (v instanceof Integer) {
                to.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                to.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Float) {
                to.putFloat(e.getKey(), (Float) v);
            } else if (v instanceof Boolean) {
                to.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Set) {
                to.putStringSet(e.getKey(), (Set<String>) v);
            }
        }
        to.commit();
    }
}
