package com.bralefen.png;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Checks that an unpacked face-sticker (FaceU) effect folder is complete before it is used: a
 * frame effect lists its PNG frames, one file name a line, in its list file (pngver), and every
 * listed frame must be there; an interactive effect is driven by its config file instead.
 */
public class CheckPngManager {

    private static final String PNG_LIST_NAME = "pngver";
    private static final String CONFIG_NAME = "config.json";

    /** Name of the frame list file inside an effect folder. */
    public static String getPngFileName(String dir) {
        return PNG_LIST_NAME;
    }

    public static String getPngVerName(String dir) {
        return getPngFileName(dir);
    }

    /** Name of the config file of an (interactive) effect folder. */
    public static String getConfigFileName(String dir) {
        return CONFIG_NAME;
    }

    /** True when pngFile lists at least one frame and every listed frame is a non-empty file in dir. */
    public static boolean check(String dir, String pngFile) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(pngFile) || !new File(pngFile).isFile()) {
            return false;
        }
        int frames = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(pngFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String name = line.trim();
                if (name.isEmpty()) {
                    continue;
                }
                File frame = new File(dir, name);
                if (!frame.isFile() || frame.length() == 0) {
                    return false;
                }
                frames++;
            }
        } catch (IOException e) {
            return false;
        }
        return frames > 0;
    }

    public static boolean isPngValid(String dir, String pngver) {
        return check(dir, pngver);
    }

    /** True when dir holds a non-empty config file. */
    public static boolean checkInteractive(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File config = new File(dir, getConfigFileName(dir));
        return config.isFile() && config.length() > 0;
    }
}
