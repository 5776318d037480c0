package com.bralefen.cloudcontrol;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Size limit (MB, from cloud control "localServer_cache_balance") of the video player's local
 * cache; {@link #balance()} removes the oldest cached files until the cache fits.
 */
public class LocalServerCacheBalance extends IntControlProcessor {

    static final String KEY = "localServer_cache_balance";
    static final int DEFAULT_MB = 200;

    public LocalServerCacheBalance() {
        super(DEFAULT_MB);
    }

    public void balance() {
        File dir = new File(GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()), "videocache");
        int mb = PreferenceManagerLite.getInt(KEY, DEFAULT_MB);
        trim(dir, (mb > 0 ? mb : DEFAULT_MB) * 1024L * 1024L);
    }

    /** Deletes the least recently changed files under dir until their sizes add up to at most limit. */
    static void trim(File dir, long limit) {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        long total = 0;
        Map<File, Long> stamps = new HashMap<>();
        for (File f : files) {
            total += f.length();
            stamps.put(f, f.lastModified());
        }
        Collections.sort(files, (a, b) -> Long.compare(stamps.get(a), stamps.get(b)));
        for (File f : files) {
            if (total <= limit) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                out.add(f);
            }
        }
    }
}
