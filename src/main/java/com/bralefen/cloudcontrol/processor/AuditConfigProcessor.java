package com.bralefen.cloudcontrol.processor;

import com.bralefen.cloudcontrol.DefaultControlProcessor;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * The store-audit master switch: stored like any value; when the cloud turns it off ("0" or
 * empty), audit mode ends at once instead of waiting for the next start.
 */
public class AuditConfigProcessor extends DefaultControlProcessor {

    @Override
    public void onControlChanged(ControlDBInfo dbInfo) {
        if (dbInfo == null) {
            return;
        }
        String v = dbInfo.value == null ? "" : dbInfo.value.trim();
        if (v.isEmpty() || "0".equals(v) || "false".equalsIgnoreCase(v)) {
            PreferenceManagerLite.setAuditMode(false);
        }
    }
}
