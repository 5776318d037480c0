package com.qihoo.qchatkit.imageloader.cache.memory.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded images by key, up to maxSize bytes, the least recently used dropped first. */
public class LruMemoryCacheKIT {
    private final LruCache<String, Bitmap> cache;

    public LruMemoryCacheKIT(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap value) {
        cache.put(key, value);
    }

    public void clear() {
        cache.evictAll();
    }
}
