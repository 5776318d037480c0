package com.bralefen.detail.debuginfo;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The live debug overlay (stream and player figures) for testers: on only when the debug switch
 * is set; it remembers which user's live it describes.
 */
public class DebugInfoManager {

    static final String KEY_ENABLED = "live_debug_info_enabled";

    private static String uid;
    private static String liveId;

    public static boolean isEnabled() {
        return PreferenceManagerLite.getBoolean(KEY_ENABLED, false);
    }

    public static synchronized void setLiveId(String userId, String live) {
        uid = userId;
        liveId = live;
    }
}
