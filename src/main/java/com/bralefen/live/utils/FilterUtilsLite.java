package com.bralefen.live.utils;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.io.File;

/**
 * Where the camera filters' pictures lie: the filter package unpacks into the "filter" folder of
 * the app's data folder, and a filter is named by its picture's path inside that folder
 * (e.g. "mlp_qs.imageset/mlp_qs.png"). The engines take the full path.
 */
public class FilterUtilsLite {

    static final String FILTER_DIR = "filter";

    public static File getFilterDir() {
        return new File(AppEnvLite.getAppDataDir(), FILTER_DIR);
    }

    /** Full path of a filter's picture; "" for no filter (an empty name). */
    public static String getFilterPath(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (name.startsWith(File.separator)) {
            return name;
        }
        return new File(getFilterDir(), name).getAbsolutePath();
    }

    public static String getFilter(String name) {
        return getFilterPath(name);
    }

    public static String toFilterKey(String name) {
        return getFilterPath(name);
    }
}
