package com.bralefen.env;

/**
 * Whether the app survives a web view's render process dying, per kind of place (dialogs, H5
 * activities, live rooms, other pages), as the cloud control switches it. Answering true from
 * onRenderProcessGone keeps the app alive; false lets the system end it. All off until the cloud
 * control turns a place on.
 */
public class H5Utils {

    public static final H5Utils INSTANCE = new H5Utils();
    public static final H5Utils Companion = INSTANCE;
    public static final H5Utils instance = INSTANCE;

    private static volatile boolean dialogEnabled;
    private static volatile boolean activityEnabled;
    private static volatile boolean liveRoomEnabled;
    private static volatile boolean otherEnabled;

    private H5Utils() {
    }

    public static void setDialogEnabled(boolean enabled) {
        dialogEnabled = enabled;
    }

    public static void setActivityEnabled(boolean enabled) {
        activityEnabled = enabled;
    }

    public static void setLiveRoomEnabled(boolean enabled) {
        liveRoomEnabled = enabled;
    }

    public static void setOtherEnabled(boolean enabled) {
        otherEnabled = enabled;
    }

    /** Web dialogs. */
    public static boolean shouldHandleRenderProcessGone() {
        return dialogEnabled;
    }

    /** H5 activities and activity dialogs. */
    public static boolean isRenderGoneHandled() {
        return activityEnabled;
    }

    /** Live room pages and the preloaded dialog shown over them. */
    public static boolean handleRenderProcessGone() {
        return liveRoomEnabled || dialogEnabled;
    }

    /** The live room's plugin web view, which is made anew instead. */
    public static boolean shouldRecreateWebView() {
        return liveRoomEnabled;
    }

    /** Any other page. */
    public static boolean shouldKeepAppAlive() {
        return otherEnabled;
    }
}
