package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * Stores the value as a float (PreferenceManagerLite.getFloat); a value that is not a number
 * stores the default given here.
 */
public class FloatControlProcessor extends DefaultControlProcessor {

    protected float defaultValue;

    public FloatControlProcessor(float defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected void saveControl(ControlDBInfo dbInfo) {
        if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
            float v;
            try {
                v = Float.parseFloat(dbInfo.value.trim());
            } catch (Exception e) {
                v = defaultValue;
            }
            PreferenceManagerLite.setFloat(dbInfo.key, v);
        }
    }
}
