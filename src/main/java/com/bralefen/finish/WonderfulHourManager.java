package com.bralefen.finish;

import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "wonderful hour" pictures captured during a live: image files kept in a folder per live
 * (wonderful/LIVEID/ under the app's user folder). The finish screen shows them when the live
 * has no highlight clips.
 */
public class WonderfulHourManager {
    private static WonderfulHourManager instance;

    public static synchronized WonderfulHourManager getInstance() {
        if (instance == null) {
            instance = new WonderfulHourManager();
        }
        return instance;
    }

    /** The folder of a live's pictures. */
    String getDir(String liveId) {
        return FileUtilsLite.getUserDir() + "wonderful" + File.separator + liveId + File.separator;
    }

    /** The paths of the live's pictures in name order; empty when it has none. */
    public List<String> getPictures(String liveId) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(liveId)) {
            return list;
        }
        File[] files = new File(getDir(liveId)).listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.length() > 0) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }
}
