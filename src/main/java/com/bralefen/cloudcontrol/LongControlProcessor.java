package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * Stores the value as a long (PreferenceManagerLite.getLong); a value that is not a whole number
 * stores the default given here.
 */
public class LongControlProcessor extends DefaultControlProcessor {

    protected long defaultValue;

    public LongControlProcessor(long defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected void saveControl(ControlDBInfo dbInfo) {
        if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
            long v;
            try {
                v = Long.parseLong(dbInfo.value.trim());
            } catch (Exception e) {
                v = defaultValue;
            }
            PreferenceManagerLite.setLong(dbInfo.key, v);
        }
    }
}
