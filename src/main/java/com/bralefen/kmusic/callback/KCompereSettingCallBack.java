package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.control.KSetting;

/**
 * Told the anchor's song-request setting (whether the audience may ask for songs). Screens listen
 * under either pair of names: onSuccess / onFailure, or onSettingLoaded / onSettingFailed.
 */
public interface KCompereSettingCallBack {
    default void onSuccess(KSetting setting) {
        onSettingLoaded(setting);
    }

    default void onFailure(int errno) {
        onSettingFailed(errno);
    }

    default void onSettingLoaded(KSetting setting) {
    }

    default void onSettingFailed(int errno) {
    }
}
