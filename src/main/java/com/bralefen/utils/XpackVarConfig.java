/*
 * Reads the xpack preference once, at class initialization, and returns that cached value
 * afterwards.
 */
package com.bralefen.utils;

import com.bralefen.manager.PreferenceManagerLite;

public final class XpackVarConfig {
    private static boolean sXpackEnabled = PreferenceManagerLite.isXpackEnabled();

    public static final boolean getXpackEnabled() {
        return sXpackEnabled;
    }
}
