package com.bralefen.plugin;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the loadable camera/beauty plugin used by the photo screens (the plugin package is
 * not in this build): starting and stopping it only changes its state.
 */
public final class BralefenCameraPluginUtilLite {

    private static final String TAG = "CameraPluginLite";
    private static volatile boolean running;

    private BralefenCameraPluginUtilLite() {
    }

    public static void init(Context context) {
        running = true;
    }

    /** A photo post starts; the plugin is not needed for it. */
    public static void onPublishStart(Context context) {
        Log.d(TAG, "publish start, plugin " + (running ? "running" : "stopped"));
    }

    public static void stopPlugin(Context context) {
        running = false;
    }
}
