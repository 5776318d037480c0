package com.dalvalor.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the ids of the face effect resources that are downloaded and unpacked, so that a later
 * start knows them without unpacking again. The set is kept in the preferences, one line an id.
 */
public class ToffeeResourceCacheManager {

    private static final String KEY = "toffee_resource_cache_ids";

    private static final ToffeeResourceCacheManager sInstance = new ToffeeResourceCacheManager();

    private final Set<String> ids = new LinkedHashSet<>();

    public static ToffeeResourceCacheManager getInstance() {
        return sInstance;
    }

    /** Loads the ids saved by an earlier run. */
    public synchronized void init() {
        ids.clear();
        String saved = PreferenceManagerLite.getString(KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String id : saved.split("\n")) {
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
    }

    public synchronized boolean contains(String id) {
        return id != null && ids.contains(id);
    }

    public synchronized void add(String id) {
        if (!TextUtils.isEmpty(id) && ids.add(id)) {
            save();
        }
    }

    public synchronized void remove(String id) {
        if (id != null && ids.remove(id)) {
            save();
        }
    }

    public synchronized void clear() {
        ids.clear();
        save();
    }

    /** An unpacked resource is usable when its folder exists and holds at least one file. */
    public boolean isResourceValid(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        String[] names = dir.list();
        return names != null && names.length > 0;
    }

    private void save() {
        PreferenceManagerLite.putString(KEY, TextUtils.join("\n", ids));
    }
}
