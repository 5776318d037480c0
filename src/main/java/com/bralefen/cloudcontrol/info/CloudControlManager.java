package com.bralefen.cloudcontrol.info;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Reads stored cloud control values (as the DefaultControlProcessor stored them).
 */
public final class CloudControlManager {

    private CloudControlManager() {
    }

    /** "1"/"true" is true, "0"/"false" false; a missing or other value gives def. */
    public static boolean getBoolean(String key, boolean def) {
        String v = PreferenceManagerLite.getString(key, null);
        if (v == null) {
            return def;
        }
        v = v.trim();
        if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
            return false;
        }
        return def;
    }
}
