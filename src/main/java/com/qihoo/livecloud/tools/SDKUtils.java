package com.qihoo.livecloud.tools;

/**
 * Loads the SDK's native libraries; a library that is not in the app is logged and skipped.
 */
public class SDKUtils {

    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            Logger.w("SDKUtils", "library " + name + " not loaded: " + t);
            return false;
        }
    }
}
