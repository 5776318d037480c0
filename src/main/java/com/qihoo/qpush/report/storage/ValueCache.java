/*
 * Provides an in-memory layer over SpUtil for long and string settings, with one map per type
 * keyed by the optional store name joined to the setting key. Setters update memory first and then
 * persist through the application context from GlobalConfig2. Getters return a cached entry if
 * present, otherwise they read storage and cache the result. remove clears an entry from both maps
 * and storage, while clear empties only memory. getHeaderExts bypasses the cache and reads SpUtil
 * directly.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;

import java.util.HashMap;

public class ValueCache {
	
	private static HashMap<String, Long> longCache = new HashMap<String, Long>();
	private static HashMap<String, String> stringCache = new HashMap<String, String>();
	
	public static void setLong(String name, Context context, String sp,	long l, boolean cacheFirst) {
		String key = buildKey(name, sp);
		ValueCache.longCache.put(key, l);
		SpUtil.putValue(name, GlobalConfig2.getAppContext(context), sp, l, cacheFirst);
	}
	
	/**
	 * A null name leaves the key as sp alone. For example, ("QH_SDK_M2", "M2") becomes
	 * "QH_SDK_M2M2".
	 */
	private static String buildKey(String name, String sp) {
		return name != null ? (name + sp) : sp;
	}

	public static long getLong(String name, Context context, String sp, long defaultLong, boolean cacheFirst) {
		String key = buildKey(name, sp);
		if (ValueCache.longCache.containsKey(key)) {
			return ValueCache.longCache.get(key);
		}
		long v = SpUtil.getLong2(name, GlobalConfig2.getAppContext(context), sp, defaultLong, cacheFirst);
		// A result equal to the default is not cached, so a missing setting is read from storage
		// again on every call.
		if (v != defaultLong) {
			ValueCache.longCache.put(key, v);
		}
		return v;
	}
	
	public static void setLong(Context context, String sp, long l) {
		setLong(null, context, sp, l, true);
	}
	
	public static void setString(String name, Context context, String sp, String s, boolean cacheFirst) {
		String key = buildKey(name, sp);
		ValueCache.stringCache.put(key, s);
		SpUtil.putValue(name, GlobalConfig2.getAppContext(context), sp, s, cacheFirst);
	}
	
	public static long getLong(Context context, String sp, long defaultLong) {
		return getLong(null, context, sp, defaultLong, true);
	}
	
	public static String getString(Context context, String sp, String defaultString) {
		return getString(null, context, sp, defaultString, true);
	}
	
	public static void setString(Context context, String sp, String s) {
		setString(null, context, sp, s, true);
	}
	
	public static String getString(String name, Context context, String sp, String defaultString, boolean cacheFirst) {
		String key = buildKey(name, sp);
		if (ValueCache.stringCache.containsKey(key)) {
			return ValueCache.stringCache.get(key);
		}
		String v = SpUtil.getString2(name, GlobalConfig2.getAppContext(context), sp, defaultString, cacheFirst);
		// This compares references, so only a result that is not the very default object gets
		// cached.
		if (v != defaultString) {
			ValueCache.stringCache.put(key, v);
		}
		return v;
	}
	
	public static void remove(Context context, String sp) {
		remove(null, context, sp, true);
	}
	
	public static void remove(String name, Context context, String sp, boolean cacheFirst) {
		// Memory is cleared before storage so that a later get cannot return the old cached value.
		remove(name, sp);
		
		SpUtil.removeValue(GlobalConfig2.getAppContext(context), name, sp, cacheFirst);
	}
	
	public static void remove(String name, String sp) {
		String key = buildKey(name, sp);
		ValueCache.longCache.remove(key);
		ValueCache.stringCache.remove(key);
	}
	
	/**
	 * Empties only the in-memory maps; stored values are reread on the next get.
	 */
	public static void clear() {
		ValueCache.longCache.clear();
		ValueCache.stringCache.clear();
	}
	
	
	/**
	 * Maps zero-based index 0 to "header_ext_tag1" and index 9 to "header_ext_tag10".
	 */
	protected static String headerExtKey(int index) {
		return "header_ext_tag" + (index + 1);
	}

	/**
	 * 读取扩展的header字段 header_ext_tag1~header_ext_tag10
	 */
	public static String[] getHeaderExts(Context context) {
		final int MAX_HEADER_EXT = 10;
		// Slots whose key is not stored stay null, so callers must handle null entries in the
		// returned array.
		String[] values = new String[MAX_HEADER_EXT];
		// 只支持header1~header10
		for (int i = 0; i < MAX_HEADER_EXT; i++) {
			String key = headerExtKey(i);
			String value = SpUtil.getString3(context, key, null);
			if (value != null) {
				values[i] = value;
			}
		}
		return values;
	}
	
}
