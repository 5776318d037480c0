package com.bralefen.manager;

/**
 * Per-user records of the world red packet, each stored as "time-flag": when a packet was last
 * received, and when a share last unlocked another one.
 */
public class WorldRedPacketPreference {
    private static final String KEY_RECEIVE = "world_red_packet_receive_";
    private static final String KEY_SHARE = "world_red_packet_share_";

    public static void saveReceiveRecord(String uid, long time, int flag) {
        PreferenceManagerLite.putString(KEY_RECEIVE + uid, time + "-" + flag);
    }

    public static void recordShare(String uid, long time, int flag) {
        PreferenceManagerLite.putString(KEY_SHARE + uid, time + "-" + flag);
    }

    /** The last receive record; a packet received today (flag 1) blocks more unless shared. */
    public static String getAllowRecord(String uid) {
        return PreferenceManagerLite.getString(KEY_RECEIVE + uid);
    }

    /** The last share record; a share today (flag 1) allows one more packet. */
    public static String getEnableRecord(String uid) {
        return PreferenceManagerLite.getString(KEY_SHARE + uid);
    }
}
