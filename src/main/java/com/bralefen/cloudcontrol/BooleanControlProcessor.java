/*
 * Turns a cloud-control value into a boolean preference under the control's key, skipping entries
 * that are null or have no key.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * Stores the value as a boolean (PreferenceManagerLite.getBoolean): "1" or "true" is on,
 * anything else off.
 */
public class BooleanControlProcessor extends DefaultControlProcessor {

    @Override
    protected void saveControl(ControlDBInfo dbInfo) {
        if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
            PreferenceManagerLite.setBoolean(dbInfo.key, isOn(dbInfo.value));
        }
    }

    static boolean isOn(String value) {
        if (value == null) {
            return false;
        }
        // Trimmed first, so " 1 " and "TRUE" count as on, while "yes" or "0" are off.
        String v = value.trim();
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }
}
