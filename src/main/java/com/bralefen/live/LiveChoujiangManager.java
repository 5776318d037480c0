package com.bralefen.live;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The anchor's lottery ("choujiang") feature: whether the lottery entry is switched on for this
 * app, a switch the server's config stores under {@value #KEY_SWITCH} (1 on).
 */
public class LiveChoujiangManager {
    static final String KEY_SWITCH = "live_choujiang_switch";

    public static boolean isEnabled() {
        return PreferenceManagerLite.getInt(KEY_SWITCH, 0) == 1;
    }
}
