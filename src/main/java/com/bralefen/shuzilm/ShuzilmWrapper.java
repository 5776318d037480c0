package com.bralefen.shuzilm;

import android.content.Context;

import com.bralefen.manager.PreferenceManagerLite;

import java.util.UUID;

/**
 * Device-id service stand-in: the id is a random one made once and kept for this install; nothing
 * leaves the device.
 */
public class ShuzilmWrapper {
    static final String KEY_DEVICE_ID = "shuzilm_device_id";
    public static void preInit(Context context) {
        if (PreferenceManagerLite.getString(KEY_DEVICE_ID, "").isEmpty()) {
            PreferenceManagerLite.putString(KEY_DEVICE_ID, UUID.randomUUID().toString());
        }
    }

    public static void init(Context context) {
        preInit(context);
    }
}
