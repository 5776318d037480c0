package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * The IM messenger switch: the cloud value ("1" on) turns the messenger on or off unless the
 * user has chosen it in the settings, whose choice wins.
 */
public class ImMessengerSwitchControlProcessor extends CallbackOnlyProcessor {

    /** Set by the settings screen (PreferenceManager.setImMessengerSetByUser). */
    static final String KEY_SET_BY_USER = "im_messenger_set_by_user";

    @Override
    public void onControlChanged(ControlDBInfo dbInfo) {
        if (dbInfo == null || TextUtils.isEmpty(dbInfo.value)) {
            return;
        }
        applySwitch(false, BooleanControlProcessor.isOn(dbInfo.value));
    }

    /**
     * byUser: the choice comes from the settings screen (which marks it as the user's); a cloud
     * value (byUser false) is applied only while the user has not chosen.
     */
    public static void applySwitch(boolean byUser, boolean enabled) {
        if (!byUser && PreferenceManagerLite.getBoolean(KEY_SET_BY_USER, false)) {
            return;
        }
        PreferenceManagerLite.setImMessengerEnabled(enabled);
    }
}
