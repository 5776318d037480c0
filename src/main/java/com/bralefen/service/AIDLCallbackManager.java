// Stand-in for the bridge to the loadable video plugin's process (its AIDL callback; the plugin is not in this build): a result is logged and goes nowhere.
package com.bralefen.service;

import android.os.Bundle;

import com.bralefen.utils.LivingLog;

public class AIDLCallbackManager {

    /** Hands a result (key_method names which) to the plugin's callback: none is bound here. */
    public static void notifyCallback(Bundle bundle) {
        LivingLog.log("AIDLCallbackManager", "no plugin callback for " + bundle);
    }
}
