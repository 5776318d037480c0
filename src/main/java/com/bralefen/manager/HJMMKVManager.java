package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a named key-value store. MMKV is not part of this build, so the store is a
 * SharedPreferences file; the MMKV id names the file.
 */
public class HJMMKVManager {
    public static SharedPreferences getSharedPreferences(Context context, String mmkvId, String spName) {
        return context.getSharedPreferences(mmkvId != null ? mmkvId : spName, Context.MODE_PRIVATE);
    }
}
