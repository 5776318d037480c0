package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** Where the SDK installs its downloadable plugins: the given folder, or "qhvc_plugins" in the app's files. */
public class PluginConfig {
    private static volatile String installDir;

    public static void init(Context context, String pluginInstallDir) {
        if (!TextUtils.isEmpty(pluginInstallDir)) {
            installDir = pluginInstallDir;
        } else if (context != null) {
            installDir = new File(context.getFilesDir(), "qhvc_plugins").getAbsolutePath();
        }
    }

    public static String getInstallDir() {
        return installDir;
    }
}
