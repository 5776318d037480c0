package com.bralefen.live.view.sticker;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The config file of a downloaded sticker (its folder's "config"): the sticker's size in a
 * baseX-wide design space and the frame interval, plus the image frames found in its images
 * folder. A local picture gets its config built by hand (display size, real bitmap size, one image).
 */
public class StickerConfig {
    /** Shown size. */
    public int size_x;
    public int size_y;
    /** Size of the images themselves. */
    public int real_x;
    public int real_y;
    /** Width of the design space that size_x / size_y are given in. */
    public int baseX = 720;
    /** Time each frame shows, in milliseconds. */
    public int duration = 100;
    public List<String> imageList;

    /** The config in the json, or null when it can't be read. */
    public static StickerConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            StickerConfig config = new StickerConfig();
            config.size_x = obj.optInt("size_x");
            config.size_y = obj.optInt("size_y");
            config.real_x = obj.optInt("real_x", config.size_x);
            config.real_y = obj.optInt("real_y", config.size_y);
            config.baseX = obj.optInt("baseX", config.baseX);
            config.duration = obj.optInt("duration", config.duration);
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /** The frames are the files of the folder in name order. */
    public void parseImageRes(String folder) {
        imageList = new ArrayList<>();
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                imageList.add(file.getAbsolutePath());
            }
        }
    }

    public boolean isValid() {
        return size_x > 0 && size_y > 0 && imageList != null && !imageList.isEmpty();
    }
}
