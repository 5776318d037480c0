/*
 * Builds the app's storage paths: filesBase and cacheBase pick the app's external folder when the
 * platform returns one and the internal folder otherwise, and dir adds an optional subfolder,
 * creates it with mkdirs and returns the path ending in a separator. Each getter touches the disk
 * on every call.
 */
package com.bralefen.utils;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

import java.io.File;

/**
 * The app's folders on disk, each returned with a trailing separator and created on first use:
 * files on the app's external storage when there is one, caches in its cache folder.
 */
public class DiskUtils {

    private static String dir(File parent, String name) {
        File dir = name == null ? parent : new File(parent, name);
        // The mkdirs result is not checked, so the path is returned even when the folder could not
        // be made; nested names such as "image/origin" are created in one step.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private static File filesBase() {
        Context context = AppEnvLite.getContext();
        File external = context.getExternalFilesDir(null);
        return external != null ? external : context.getFilesDir();
    }

    private static File cacheBase() {
        Context context = AppEnvLite.getContext();
        File external = context.getExternalCacheDir();
        return external != null ? external : context.getCacheDir();
    }

    public static String getDiskDir() {
        return dir(filesBase(), null);
    }

    public static String getRootDir() {
        return getDiskDir();
    }

    public static String getFilePath(String name) {
        // Appends the name to the folder without creating the file; "a.jpg" gives "<files
        // dir>/a.jpg".
        return getDiskDir() + name;
    }

    public static String getCacheDir() {
        return dir(cacheBase(), null);
    }

    public static String getVideoCacheDir() {
        return dir(cacheBase(), "video");
    }

    public static String getPlayerCacheDir() {
        return dir(cacheBase(), "player");
    }

    public static String getImageCacheDir() {
        return dir(cacheBase(), "image");
    }

    public static String getThumbnailCacheDir() {
        return dir(cacheBase(), "thumbnail");
    }

    public static String getOriginImageDir() {
        return dir(filesBase(), "image/origin");
    }

    public static String getThumbImageDir() {
        return dir(filesBase(), "image/thumb");
    }
}
