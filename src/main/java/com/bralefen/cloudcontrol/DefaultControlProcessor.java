package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * Stores the value as text in the preferences under its key (PreferenceManagerLite.getString).
 */
public class DefaultControlProcessor extends ControlProcessor {

    @Override
    protected void saveControl(ControlDBInfo dbInfo) {
        if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
            PreferenceManagerLite.setString(dbInfo.key, dbInfo.value);
        }
    }
}
