/*
 * Decides whether the device may use hardware support. The default comes only from the SDK level
 * and is fixed when the class loads. The current value is recomputed on every isSupported call
 * from the black and white lists and a local preference.
 */
package com.bralefen.live.config;

import android.os.Build;

import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.manager.PreferenceManagerLite;

public class HardwareSupport {
    private static boolean defaultSupported = false;
    public static boolean supported = false;
    public static boolean isSupported() {
        refreshSupported();
        return HardwareSupport.supported;
    }

    public static boolean isDefaultSupported() {
        return HardwareSupport.defaultSupported;
    }

    public static boolean refreshSupported() {
        HardwareSupport.supported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // On API 18 and below neither branch runs, so the value stays false. API 19 and 20 follow
        // the legacy allow check. API 21 and up is false only when the device is blocked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            HardwareSupport.supported = BlackWhiteList.isLegacyHardwareAllowed();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HardwareSupport.supported = !BlackWhiteList.isHardwareBlocked();
        }

        // A stored value of 1 overrides every branch above and forces false.
        if (1 == PreferenceManagerLite.getInt("key_use_low_switch", 0)) {
            HardwareSupport.supported = false;
        }

        return HardwareSupport.supported;
    }

    static {
        HardwareSupport.defaultSupported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        HardwareSupport.supported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }
}
