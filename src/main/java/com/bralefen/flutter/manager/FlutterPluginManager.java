package com.bralefen.flutter.manager;

import android.app.Application;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the bridge to the Flutter pages (the Flutter engine is not in this build): the
 * engine start is noted and the events meant for those pages are only logged.
 */
public final class FlutterPluginManager {

    private static final String TAG = "FlutterPluginManager";
    private static final FlutterPluginManager INSTANCE = new FlutterPluginManager();

    private volatile boolean engineStarted;

    public static FlutterPluginManager getInstance() {
        return INSTANCE;
    }

    public void initEngine(Application application) {
        engineStarted = application != null;
    }

    /** An app event (login, follow, delete_feed ...) for the Flutter pages. */
    public void sendEvent(String name, Object... args) {
        Log.d(TAG, "event " + name + " " + Arrays.toString(args) + (engineStarted ? "" : " (engine not started)"));
    }
}
