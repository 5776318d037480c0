package com.bralefen.cloudcontrol;

import java.util.Map;

/**
 * Fetches cloud control values from the server, stores them and hands each to its processor.
 */
public interface IControlManager {

    void refresh(Map<String, ? extends ControlProcessor> processors, boolean force);

    void query(String key, ControlProcessor processor);

    /** Keys whose names change with the build (nearby meet tail-number lists). */
    class VAR {
        public static final String DEFAULT_KEY_PRIMARY = "nearby_meet_enter_uid_tail";
        public static final String DEFAULT_KEY_SECONDARY = "nearby_meet_show_uid_tail";
        public static String nearbyMeetEnterKey = DEFAULT_KEY_PRIMARY;
        public static String nearbyMeetShowKey = DEFAULT_KEY_SECONDARY;
    }
}
