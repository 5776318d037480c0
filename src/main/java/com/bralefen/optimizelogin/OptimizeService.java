package com.bralefen.optimizelogin;

/**
 * A guest's sign-in from inside a live room: keeps the guest's random nickname and the room's
 * anchor so that the registration carries them, and whether the room must hear of the sign-in
 * when the login screen closes.
 */
public final class OptimizeService {

    private static volatile String touristNickName = "";
    private static volatile String liveUserId = "";
    private static volatile boolean pendingNotify;

    private OptimizeService() {
    }

    /** A guest in the room of liveUserId starts signing in. */
    public static void start(String nickName, String anchorUid) {
        touristNickName = nickName == null ? "" : nickName;
        liveUserId = anchorUid == null ? "" : anchorUid;
        pendingNotify = true;
    }

    public static String getTouristNickName() {
        return touristNickName;
    }

    public static String getLiveUserId() {
        return liveUserId;
    }

    /** A guest sign-in from a room is under way. */
    public static boolean isEnabled() {
        return !liveUserId.isEmpty();
    }

    public static boolean isTouristLogin() {
        return isEnabled();
    }

    /** The room has not yet been told how the sign-in ended. */
    public static boolean isPendingNotify() {
        return pendingNotify;
    }

    public static boolean needNotifyLogin() {
        return pendingNotify;
    }

    public static void setPendingNotify(boolean pending) {
        pendingNotify = pending;
    }

    public static void setNeedNotifyLogin(boolean pending) {
        pendingNotify = pending;
    }

    public static void reset() {
        touristNickName = "";
        liveUserId = "";
        pendingNotify = false;
    }
}
