/*
 * Static helpers that read and write typed values under string keys, in one store that
 * MMKVPreference opens with the name PRE_NAME. Every put method writes with commit, so it blocks
 * until the write finishes. The map-list methods store a list of String-to-Integer maps as one
 * JSON array string and parse it back when read.
 */
package com.qihoo.qchatkit.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.preference.MMKVPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPUser {
    private static final String PRE_NAME = "com.qihoo.chat_";

    /**
     * The store is looked up again on every call, with PRE_NAME passed as both arguments.
     */
    private static android.content.SharedPreferences getSharedPreference(Context context) {
        return com.bralefen.preference.MMKVPreference.getSharedPreferences(context, PRE_NAME, PRE_NAME);
    }

    public static Boolean getBooleanValue(Context context, String name,
                                          boolean defvalue) {
        return getSharedPreference(context).getBoolean(name, defvalue);
    }

    public static int getIntValue(Context context, String name, int defvalue) {
        return getSharedPreference(context).getInt(name, defvalue);
    }

    public static long getLongValue(Context context, String name, long defvalue) {
        return getSharedPreference(context).getLong(name, defvalue);
    }
    public static ArrayList<Map<String, Integer>> getMapValue(Context context, String name) {
        ArrayList<Map<String, Integer>> listMap = new ArrayList<Map<String, Integer>>();
        SharedPreferences preferences = getSharedPreference(context);
        // If the key is absent or the text is not a JSON array of objects, the JSONException is
        // caught, and only the maps parsed before the failure are returned.
        String stringList = preferences.getString(name, "");
        try {
            JSONArray array = new JSONArray(stringList);
            //遍历json数组 让后将数据添加到listMap中
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, Integer> map = new HashMap<String, Integer>();
                JSONArray names = object.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String key = names.getString(j);
                        // getInt also converts numeric strings; a value it cannot convert throws
                        // and ends the whole loop.
                        Integer value = object.getInt(key);
                        map.put(key, value);
                    }
                }
                listMap.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listMap;
    }

    /**
     * The third argument is the default returned when name is absent, not a key.
     */
    public static String getValue(Context context, String name, String key) {
        return getSharedPreference(context).getString(name, key);
    }



    public static Boolean hasValue(Context context, String name) {
        return getSharedPreference(context).contains(name);
    }

    public static void importToMMKV(Context context) {
        com.bralefen.preference.MMKVPreference.importFromSharedPreferences(context, PRE_NAME, PRE_NAME);
    }

    public static void putBooleanValue(Context context, String name,
                                       boolean value) {
        SharedPreferences uniqueInstance = getSharedPreference(context);
        android.content.SharedPreferences.Editor e = uniqueInstance.edit();
        e.putBoolean(name, value);
        // Unlike the other put methods, this one does not return commit's result.
        e.commit();
    }

    public static boolean putIntValue(Context mContext, String name, int value) {
        SharedPreferences sp = SPUser.getSharedPreference(mContext);
        android.content.SharedPreferences.Editor e = sp.edit();
        e.putInt(name, value);
        // commit reports whether the write reached storage; the branches pass that result through.
        if (!e.commit()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean putLongValue(Context context, String name, long value) {
        SharedPreferences sp = getSharedPreference(context);
        android.content.SharedPreferences.Editor e = sp.edit();
        e.putLong(name, value);
        return e.commit();
    }
    public static boolean putMapValue(Context mContext, String name,
                                      ArrayList<Map<String, Integer>> dataList) {
        org.json.JSONArray jsonArray = new JSONArray();
        // Each map becomes one JSON object. An entry that JSONObject.put rejects is printed and
        // skipped, and the rest of that map is still stored.
        for (int i = 0; i < dataList.size(); i++) {
            Iterator<Map.Entry<String, Integer>> iterator = dataList.get(i).entrySet()
                    .iterator();
            JSONObject object = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonArray.put(object);
        }
        SharedPreferences sp = getSharedPreference(mContext);
        SharedPreferences.Editor e = sp.edit();
        // The whole list becomes one string. For example, a list holding {a=1} and {b=2} is saved
        // as [{"a":1},{"b":2}].
        e.putString(name, jsonArray.toString());
        if (!e.commit()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean putValue(Context mContext, String name, String value) {
        // A null value is stored as the empty string, so getValue then returns that empty string
        // instead of its default.
        if (value == null) {
            value = "";
        }
        SharedPreferences sp = getSharedPreference(mContext);
        android.content.SharedPreferences.Editor e = sp.edit();
        e.putString(name, value);
        if (!e.commit()) {
            return false;
        } else {
            return true;
        }
    }
}
