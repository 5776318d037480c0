package com.bralefen.video_render.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The cloud setting of download acceleration for H.264 gift videos, read from the shared PPIO
 * control value ({"h264": 0|1}). No accelerating proxy is linked into this build, so urls are
 * played as given.
 */
public final class PPIOH264Manager {
    private static final PPIOH264Manager INSTANCE = new PPIOH264Manager();

    private volatile boolean enabled;

    public static PPIOH264Manager getInstance() {
        return INSTANCE;
    }

    /** Takes the cloud control value; text that is not such JSON turns acceleration off. */
    public void setConfig(String value) {
        boolean on = false;
        if (!TextUtils.isEmpty(value)) {
            try {
                on = new JSONObject(value).optInt("h264", 0) == 1;
            } catch (Exception ignored) {
            }
        }
        enabled = on;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The url the player should load for the gift video. */
    public String convertUrl(String url) {
        return url;
    }
}
