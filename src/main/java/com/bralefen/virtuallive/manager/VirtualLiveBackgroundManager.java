package com.bralefen.virtuallive.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;

/**
 * The backdrop behind a virtual (AR) live: the hall's background picture, or the last one known;
 * a new background version from the server forgets the old one.
 */
public class VirtualLiveBackgroundManager {
    static final String KEY_URL = "virtual_live_background_url";
    static final String KEY_VERSION = "virtual_live_background_version";

    public static String getBackgroundUrl() {
        VirtualHallImageInfo hall = VirtualHallDataManager.getInstance().getHallInfo();
        if (hall != null && !TextUtils.isEmpty(hall.getBackGroundImg())) {
            PreferenceManagerLite.setString(KEY_URL, hall.getBackGroundImg());
            return hall.getBackGroundImg();
        }
        return PreferenceManagerLite.getString(KEY_URL, "");
    }

    public static void updateVersion(String version) {
        if (version == null || version.equals(PreferenceManagerLite.getString(KEY_VERSION, ""))) {
            return;
        }
        PreferenceManagerLite.setString(KEY_VERSION, version);
        PreferenceManagerLite.setString(KEY_URL, "");
    }
}
