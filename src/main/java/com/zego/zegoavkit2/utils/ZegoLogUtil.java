package com.zego.zegoavkit2.utils;

import android.content.Context;

import java.io.File;

/** Where the kit writes its log when no folder is given. */
public class ZegoLogUtil {

    public static String getLogPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "zegoavlog").getAbsolutePath();
    }
}
