// Stand-in for the Zego native library loader: the engine's .so files are not in this build, so every load reports failure.
package com.zego.zegoavkit2.utils;

import android.content.Context;

public class SoLoadUtil {

    /** Loads the engine library built for the given ABI. */
    public static boolean loadSpecialLibrary(String abi, Context context) {
        return false;
    }

    /** Loads the named library file shipped with the app. */
    public static boolean loadSoFile(String fileName, Context context) {
        return false;
    }
}
