package com.welsatix.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads and writes the engine's text config files (UTF-8). */
public class MTFileUtils {
    private static final String TAG = "MTFileUtils";

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** True when a file or folder stands at the path. */
    public static boolean isPathExists(String path) {
        return path != null && new File(path).exists();
    }

    /** The whole file as text, or null when it cannot be read. */
    public static String readFile(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MTLog.e(TAG, "readFile " + path + " " + e);
            return null;
        }
    }

    /** Replaces the file with the text, creating its folder; returns 0 or -1. */
    public static int writeFileString(String path, String content) {
        if (path == null || content == null) {
            return -1;
        }
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            MTLog.e(TAG, "writeFileString " + path + " " + e);
            return -1;
        }
    }
}
