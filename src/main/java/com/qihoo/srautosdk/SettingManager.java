/*
 * Keeps key-based long and boolean settings in one private SharedPreferences file named
 * "SettingManager", behind a single shared instance. The first getInstance call opens the file and
 * its editor. The Context passed to later calls is ignored. Writes go through apply(), so they are
 * saved in the background.
 */
package com.qihoo.srautosdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private static SettingManager instance;

	public static SettingManager getInstance(Context context) {
		if (instance == null) {
			instance = new SettingManager();
			instance.initPreferences(context);
		}
		return instance;
	}

	private void initPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("SettingManager", Context.MODE_PRIVATE);
			// One editor is created once and reused for every put, and each put applies at once.
			editor = preferences.edit();
		}
	}

	public long getLong(String key, long defaultValue) {
		// If the preferences were never opened, the caller's default comes back unchanged.
		return preferences != null ? preferences.getLong(key, defaultValue) : defaultValue;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
	}

	public void putLong(String key, long value) {
		if (editor != null) editor.putLong(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		if (editor != null) editor.putBoolean(key, value).apply();
	}

}
