package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;

/**
 * A second key-value file for cached server data (gift lists, goods lists, "new" marks) and debug
 * switches, so clearing it never touches the user's settings. Values survive a restart.
 */
public class PreferenceCacheManagerLite {
    private static final String FILE = "bralefen_cache_preference";
    private static final String KEY_WATCHES_DEBUG = "key_watches_debug_switch_506";

    private static SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return PreferenceManagerLite.asString(prefs(), key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManagerLite.asBoolean(prefs(), key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return (int) PreferenceManagerLite.asLong(prefs(), key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setInt(String key, int value) {
        putInt(key, value);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** The watch-live debug switch of the log mode screen (stored as 1 when on). */
    public static boolean isWatchesDebugOn() {
        return getInt(KEY_WATCHES_DEBUG, 0) == 1;
    }

    public static boolean isDebugSwitchOn() {
        return isWatchesDebugOn();
    }
}
