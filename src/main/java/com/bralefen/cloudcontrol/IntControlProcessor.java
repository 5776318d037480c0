package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * Stores the value as an int (PreferenceManagerLite.getInt); a value that is not a whole number
 * stores the default given here.
 */
public class IntControlProcessor extends DefaultControlProcessor {

    protected int defaultValue;

    public IntControlProcessor(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected void saveControl(ControlDBInfo dbInfo) {
        if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
            PreferenceManagerLite.setInt(dbInfo.key, parse(dbInfo.value, defaultValue));
        }
    }

    static int parse(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
