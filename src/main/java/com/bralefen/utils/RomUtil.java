package com.bralefen.utils;

import android.os.Build;

/** Which vendor system the phone runs. */
public class RomUtil {

    /** Huawei's EMUI (Huawei and Honor phones). */
    public static boolean isEmui() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return "huawei".equalsIgnoreCase(maker) || "honor".equalsIgnoreCase(maker)
                || (Build.DISPLAY != null && Build.DISPLAY.toUpperCase(java.util.Locale.US).contains("EMUI"));
    }
}
