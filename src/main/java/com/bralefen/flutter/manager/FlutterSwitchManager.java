package com.bralefen.flutter.manager;

import com.bralefen.cloudcontrol.DefaultControlProcessor;

/**
 * The cloud switch of the Flutter pages ("flutter_switch_config").
 */
public final class FlutterSwitchManager {

    private FlutterSwitchManager() {
    }

    /** Stores the switch like any cloud value (read back with PreferenceManagerLite). */
    public static class FlutterSwitchProcessor extends DefaultControlProcessor {
    }
}
