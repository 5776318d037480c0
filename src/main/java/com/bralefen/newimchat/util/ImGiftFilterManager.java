package com.bralefen.newimchat.util;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Whether the private chat's gift panel offers red packets. The switch is the cloud control value
 * "im_gift_red_packet" ("1" = shown), which the cloud control stores in the preferences; init
 * reads it once, refresh again after a login.
 */
public class ImGiftFilterManager {

    static final String KEY = "im_gift_red_packet";

    private static final ImGiftFilterManager INSTANCE = new ImGiftFilterManager();

    public static ImGiftFilterManager getInstance() {
        return INSTANCE;
    }

    private boolean loaded;
    private boolean showRedPacket;

    public synchronized void init() {
        if (!loaded) {
            refresh();
        }
    }

    public synchronized void refresh() {
        showRedPacket = "1".equals(PreferenceManagerLite.getString(KEY, "0"));
        loaded = true;
    }

    /** Whether the switch has been read. */
    public synchronized boolean isEnabled() {
        return loaded;
    }

    public synchronized boolean isShowRedPacket() {
        return showRedPacket;
    }
}
