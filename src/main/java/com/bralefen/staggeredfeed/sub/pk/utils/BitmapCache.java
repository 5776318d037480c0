package com.bralefen.staggeredfeed.sub.pk.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/** Small bitmaps (icons drawn in texts) kept by their url, the least recently used dropped first. */
public class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public Bitmap get(String url) {
        return TextUtils.isEmpty(url) ? null : cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (!TextUtils.isEmpty(url) && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
