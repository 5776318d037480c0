package com.bralefen.ppio;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The cloud setting of download acceleration for stored files ({"enable": 0|1}); downloads go
 * straight to the storage while it is off.
 */
public final class S3ToPPIOManager {

    private static final S3ToPPIOManager INSTANCE = new S3ToPPIOManager();

    private volatile boolean enabled;

    public static S3ToPPIOManager getInstance() {
        return INSTANCE;
    }

    /** Takes the cloud control value; text that is not such JSON turns acceleration off. */
    public void setConfig(String value) {
        boolean on = false;
        if (!TextUtils.isEmpty(value)) {
            try {
                on = new JSONObject(value).optInt("enable", 0) == 1;
            } catch (Exception ignored) {
            }
        }
        enabled = on;
    }
}
