package com.qihoo.qchatkit.utils;

import com.bralefen.utils.FileUtilsLite;

/** The chat kit's folders on the device: its pictures stand in the "image" folder under the app's root. */
public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public String getImagePath() {
        return FileUtilsLite.getBaseDir() + "image";
    }
}
