package com.bralefen.live;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The anchor's lottery ("choujiang") feature: whether the lottery entry is switched on for this
 * app, the cloud control {@value #KEY_SWITCH} (1 on), which IntControlProcessor keeps under its key.
 */
public class LiveChoujiangManager {
    static final String KEY_SWITCH = "live_choujiang";

    public static boolean isEnabled() {
        return PreferenceManagerLite.getInt(KEY_SWITCH, 0) == 1;
    }
}
