package com.bralefen.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Set-up of the app's statistics: channel, app key, event tag and the install's statistics id
 * (rid). The id is made once per install and kept; it is handed out only outside safe mode, that
 * is once the user has agreed to the privacy policy.
 */
public class Statistics {
    public interface IdCallback {
        void onResult(String id);
    }

    private static final String PREFS = "statistics";
    private static final String KEY_RID = "rid";

    public static String appKey = "";
    /** Tag sent with every event (the channel the app was installed from). */
    public static String eventTag = "";
    /** The install's statistics id, empty until it is ready. */
    public static String statisticsId = "";

    private static volatile boolean safeMode = true;

    /** Start-up init. In safe mode no id is made or handed out; the callback gets it otherwise. */
    public static void init(Context context, String channel, String uniqueId, boolean safe, IdCallback callback) {
        eventTag = channel == null ? "" : channel;
        safeMode = safe;
        if (!safe) {
            requestRid(context, callback);
        }
    }

    /** Init after the policy was agreed to: safe mode ends. */
    public static void init(Context context, String channel) {
        eventTag = channel == null ? "" : channel;
        safeMode = false;
    }

    /** Starts statistics for this process: outside safe mode the id is made ready. */
    public static void start(Context context) {
        requestRid(context, null);
    }

    public static void start(Context context, String channel) {
        if (!TextUtils.isEmpty(channel)) {
            eventTag = channel;
        }
        start(context);
    }

    public static boolean isRidReady() {
        return !TextUtils.isEmpty(statisticsId);
    }

    /** Hands the id to the callback, making and keeping it the first time; nothing in safe mode. */
    public static void requestRid(Context context, IdCallback callback) {
        if (safeMode || context == null) {
            return;
        }
        synchronized (Statistics.class) {
            if (TextUtils.isEmpty(statisticsId)) {
                SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String rid = sp.getString(KEY_RID, null);
                if (TextUtils.isEmpty(rid)) {
                    rid = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString(KEY_RID, rid).apply();
                }
                statisticsId = rid;
            }
        }
        if (callback != null) {
            callback.onResult(statisticsId);
        }
    }
}
