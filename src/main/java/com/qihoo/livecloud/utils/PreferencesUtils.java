package com.qihoo.livecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One named preferences file of the live cloud SDK; each put is written at once. */
public class PreferencesUtils {
    private final SharedPreferences mPrefs;

    public PreferencesUtils(Context context, String name) {
        mPrefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** 0 when the key was never put. */
    public int getInt(String key) {
        return mPrefs.getInt(key, 0);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }
}
