package com.bralefen.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The face-reshaping (liquify) settings of a face-sticker effect: the text of the effect folder's
 * liquify.json, handed to the renderer with the effect; null when the effect reshapes nothing.
 */
public class LiquifyManager {

    private static final String CONFIG_NAME = "liquify.json";

    public static String loadLiquifyConfig(String effectPath) {
        if (effectPath == null || effectPath.isEmpty()) {
            return null;
        }
        File config = new File(effectPath, CONFIG_NAME);
        if (!config.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getLiquifyData(String effectPath) {
        return loadLiquifyConfig(effectPath);
    }

    public static String getLiquifyInfo(String effectPath) {
        return loadLiquifyConfig(effectPath);
    }
}
