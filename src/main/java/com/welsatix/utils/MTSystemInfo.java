/*
 * Builds one shared record of the device model, system version and screen on first request;
 * serialInfo writes it as a JSON object.
 */
package com.welsatix.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/** The device facts the cocos games ask for (notify 64): model, system version, screen. */
public class MTSystemInfo {
    private static MTSystemInfo sInstance;

    public String model = "";
    public String osVersion = "";
    public float density;
    public MTSize resolution = new MTSize(0, 0);

    public static synchronized MTSystemInfo getInstance(Context context) {
        // The first call with a non-null context fills the record; until then a null context
        // returns null, and later calls ignore their context, so the values stay those of the
        // first call.
        if (sInstance == null && context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            MTSystemInfo info = new MTSystemInfo();
            info.model = Build.MODEL;
            info.osVersion = Build.VERSION.RELEASE;
            info.density = dm.density;
            info.resolution = new MTSize(dm.widthPixels, dm.heightPixels);
            sInstance = info;
        }
        return sInstance;
    }

    public void set(MTSystemInfo other) {
        model = other.model;
        osVersion = other.osVersion;
        density = other.density;
        // A new MTSize keeps later changes to the other record's resolution from reaching this
        // one.
        resolution = new MTSize(other.resolution.getWidth(), other.resolution.getHeight());
    }

    public static String serialInfo(MTSystemInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("model", info.model);
        json.put("os_version", info.osVersion);
        // JSONObject.put rejects a NaN or infinite density with JSONException, which the method
        // passes on.
        json.put("density", info.density);
        json.put("width", info.resolution.getWidth());
        json.put("height", info.resolution.getHeight());
        return json.toString();
    }
}
