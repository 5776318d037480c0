package com.prinono.zego.lianmaipk.callback;

/** A screen or group that holds the link PK manager of its room. */
public interface LianmaiPkManagerProvider {

    LianmaiPkManager getLianmaiPkManager();

    /** The room's id (the live id), null when the holder has none. */
    default String getRoomId() {
        return null;
    }

    /** The room's stream signature (usign). */
    default String getSignature() {
        return null;
    }

    /** The uid the PK is seen from: the room's anchor, else the user's own. */
    default String getCurrentUid() {
        return null;
    }

    default boolean isPublicRoom() {
        return false;
    }

    default boolean isIndoorGameLive() {
        return false;
    }

    default boolean hasLinkPermission() {
        return false;
    }

    default boolean isMultiPkRunning() {
        return false;
    }

    /** The server is told that the room (its PK stream) started. */
    default void notifyServerRoomStart() {
    }

    /** A multi-room sync (compat stream compatId of room roomId, sequence sn) is to be pulled. */
    default void onMultiSyncPull(String compatId, String roomId, long sn) {
    }

    /** The PK views were shown (true) or hidden (false). */
    default void onVisibilityChanged(boolean visible) {
    }
}
