/*
 * Reads and writes single int, long and String values in per-user SharedPreferences files,
 * choosing the file from an explicit user id or else the signed-in user. Every accessor returns
 * its default (getters) or false (setters) when the context is null, and every setter commits
 * synchronously, returning whether the write reached storage.
 */
package com.qihoo.qchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;

public class SPUtils {

    public static int getInt(Context ctx, String key, int def) {
        if (ctx == null) return def;
        return getSharedPreference(ctx).getInt(key, def);
    }

    public static long getLong(Context context, String uid, String key, long defaultValue) {
        if (context == null) return defaultValue;
        return getSharedPreference(context, uid).getLong(key, defaultValue);
    }

    private static final SharedPreferences getSharedPreference(Context context) {
        return getSharedPreference(context, null);
    }

    /**
     * Builds the file name "com.qihoo.qchat_sdk_" plus a user id, trying the given uid, then the
     * agent's current user id, then GlobalConfig.DEFAULT_USER_ID; an empty string counts as
     * missing at each step, so a null uid with current user "42" gives "com.qihoo.qchat_sdk_42".
     */
    private static String getSharedPreferencesName(String uid) {
        if (TextUtils.isEmpty(uid)) {
            uid = QChatAgent.getInstance().getUserId();
        }

        if (TextUtils.isEmpty(uid)) {
            uid = GlobalConfig.DEFAULT_USER_ID;
        }
        return "com.qihoo.qchat_sdk_" + uid;
    }

    public static String getString(Context ctx, String uid, String key, String def) {
        if (ctx == null) return def;
        return getSharedPreference(ctx, uid).getString(key, def);
    }

    /**
     * Passes a null uid, so it reads the file of whichever user the agent reports at call time.
     */
    public static String getString(Context ctx, String key, String def) {
        if (ctx == null) return def;
        return getString(ctx, null, key, def);
    }

    public static boolean setInt(Context ctx, String key, int value) {
        if (ctx == null) return false;
        SharedPreferences sp = getSharedPreference(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        return editor.commit();
    }


    public static boolean setLong(Context context, String uid, String key, long value) {
        if (context == null) return false;
        SharedPreferences sp = getSharedPreference(context, uid);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean setString(Context ctx, String uid, String key, String value) {
        if (ctx == null) return false;
        // A null value is stored as the empty string, so a later getString returns "" rather than
        // the caller's default.
        if (null == value) value = "";
        SharedPreferences sp = getSharedPreference(ctx, uid);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean setString(Context ctx, String key, String value) {
        if (ctx == null) return false;
        return setString(ctx, null, key, value);
    }

    private static final SharedPreferences getSharedPreference(Context context, String uid) {
        return context.getSharedPreferences(getSharedPreferencesName(uid), Context.MODE_PRIVATE);
    }
}
