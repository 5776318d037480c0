package com.bralefen.live.utils;

import com.bralefen.utils.LivingLog;

import java.io.File;

/**
 * Sets up the camera filters at app start: makes the folder the filter package unpacks into.
 */
public class FilterUtils {

    private static final String TAG = "FilterUtils";

    public static void init() {
        File dir = FilterUtilsLite.getFilterDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LivingLog.e(TAG, "cannot make " + dir);
        }
    }
}
