/*
 * Process-wide singleton that passes one CameraInfo from a putCache call to a later getCache call.
 * It also exposes public lists of integers and file paths.
 */
package com.dalvalor.info;

import com.dalvalor.db.CameraInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ToffeeDrafInfoCache {
    private static ToffeeDrafInfoCache instance;
    private HashMap cache = new HashMap();

    public ArrayList<Integer> nodes;
    public ArrayList<Integer> records;
    public ArrayList<Integer> musics;
    public ArrayList<String> hdFilePaths;

    public static ToffeeDrafInfoCache getInstance() {
        synchronized (ToffeeDrafInfoCache.class) {
            if (null == instance) {
                instance = new ToffeeDrafInfoCache();
            }
        }
        return instance;
    }

    public Object getCache() {
        // Using remove rather than get means each stored value is handed out once. A second
        // getCache without a new putCache returns null.
        Object cache = this.cache.remove("info");
        return cache;
    }

    public void putCache(CameraInfo cameraInfo) {
        cache.put("info", cameraInfo);
    }
}
