package com.shumei;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device-fingerprint (anti-fraud) service, which is not in this build: the
 * device id sent with signed requests is a random id made once per install and kept.
 */
public final class ShumeiUtilsLite {

    private static final String PREFS = "shumei_standin";
    private static final String KEY_ID = "smid";
    private static volatile String smid = "";

    private ShumeiUtilsLite() {
    }

    /** appListAllowed: whether the service may read the list of installed apps (never used here). */
    public static synchronized void init(Context context, boolean appListAllowed) {
        if (context == null || !smid.isEmpty()) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).apply();
        }
        smid = id;
    }

    /** The device id, empty before init. */
    public static String getSmid() {
        return smid;
    }
}
