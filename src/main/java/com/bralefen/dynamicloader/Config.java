/*
 * Native code, loaded at class initialization, turns an AssetManager into a config string.
 */
package com.bralefen.dynamicloader;

import android.content.res.AssetManager;

public class Config {
    static {
        System.loadLibrary("dl-lib");
    }

    public static native String readConfig(AssetManager assetManager);
}
