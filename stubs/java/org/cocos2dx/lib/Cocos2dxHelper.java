// Stand-in for the cocos2d engine's device helper (sensors, sound, the engine's own start and end;
// the cocos2d engine is native and not in this build): it keeps whether it is started and
// resumed, and reads no sensor (no values).
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static boolean sInited;
    private static boolean sResumed;

    public static void init(Context context) {
        sInited = context != null;
    }

    public static void onResume() {
        sResumed = sInited;
    }

    public static void onPause() {
        sResumed = false;
    }

    public static void disableAccelerometer() {
    }

    public static void end() {
        sInited = false;
        sResumed = false;
    }

    public static float[] getGyroscopeValue() {
        return null;
    }

    public static float[] getAccelValue() {
        return null;
    }

    public static float[] getCompassValue() {
        return null;
    }
}
