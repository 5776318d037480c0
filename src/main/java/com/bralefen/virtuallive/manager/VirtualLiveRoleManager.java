package com.bralefen.virtuallive.manager;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The AR role the user picked for virtual live (kept across runs), and the version of the role
 * list the server last announced; a new version drops a pick that may no longer exist.
 */
public class VirtualLiveRoleManager {
    static final String KEY_ROLE = "virtual_live_role_id";
    static final String KEY_VERSION = "virtual_live_role_version";

    /** The picked role, -1 when none. */
    public static long getSelectedRoleId() {
        return PreferenceManagerLite.getLong(KEY_ROLE, -1L);
    }

    public static void setSelectedRoleId(long roleId) {
        PreferenceManagerLite.setLong(KEY_ROLE, roleId);
    }

    public static void updateVersion(String version) {
        if (version == null || version.equals(PreferenceManagerLite.getString(KEY_VERSION, ""))) {
            return;
        }
        PreferenceManagerLite.setString(KEY_VERSION, version);
        PreferenceManagerLite.setLong(KEY_ROLE, -1L);
    }
}
