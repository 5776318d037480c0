/*
 * Caches string values in a private SharedPreferences file through one lazily created shared
 * instance. An entry counts as stale once eight hours have passed since the most recent save. A
 * single shared "time" entry stamps all keys, so saving any key also refreshes the age of every
 * other stored key.
 */
package com.qihoo.alliance.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.alliance.utils.DebugLog;

public class DataCache {

	private static DataCache dataCache;
	private SharedPreferences sp;
	private SharedPreferences.Editor  editor;
	/**
	 * 8 h × 60 min × 60 s × 1000 ms = 28,800,000 ms.
	 */
	private static final long OVERDUE = 8*60*60*1000;
	private DataCache(Context context){
		 sp = context.getSharedPreferences("allinance_datacache", Context.MODE_PRIVATE);
		 if(null != sp){
			 editor = sp.edit();
		 }
		
	}
	
	public static DataCache getInstance(Context context){
		if(null == dataCache){
			synchronized(DataCache.class){
				if(null == dataCache){
					dataCache = new DataCache(context);
				}
			}
		}
		return dataCache;
	}
	
	protected String readData(String key){
		String value = sp.getString(key, null);
		long time = sp.getLong("time", 0);
		// A missing or empty value, a missing stamp, or an age of 28,800,000 ms or more all read
		// as a miss.
		if(TextUtils.isEmpty(value) || time <= 0 || System.currentTimeMillis() - time >= OVERDUE){
			return null ;
		}
		DebugLog.logi("QihooAllianceSDK", "DataCache read at " +time);
		return value;
	}
	
	protected void savaData(String key,String value){
		if(null != editor){
			 editor.putString(key, value);
			 editor.putLong("time", System.currentTimeMillis());
			 DebugLog.logi("QihooAllianceSDK", "DataCache save at " +System.currentTimeMillis());
			 editor.commit();
		}
	}

}
