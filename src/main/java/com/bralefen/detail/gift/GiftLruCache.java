/*
 * Wraps an Android LruCache whose capacity is clamped between 1 MB and a quarter of the heap
 * limit, and whose entries are weighed by sizeOf2; every access locks on the inner cache.
 */
package com.bralefen.detail.gift;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.bralefen.utils.BitmapUtilsLite;

public class GiftLruCache<K, V> {

    protected long maxSize;

    private LruCache<K, V> cache = null;

    public GiftLruCache(long cacheSize) {
        super();

        // For example, a 512 KB request becomes 1 MB, and with a 256 MB heap limit a 100 MB
        // request becomes 64 MB.
        if (cacheSize <= 1024 * 1024) {
            cacheSize = 1024 * 1024;
        } else {
            if (cacheSize > Runtime.getRuntime().maxMemory() / 4) {
                cacheSize = Runtime.getRuntime().maxMemory() / 4;
            }
        }
        this.maxSize = (int) cacheSize;
        this.createCache();
    }

    private void createCache() {
        this.cache = new LruCache<K, V>((int) maxSize) {
            protected int sizeOf(K key, V obj) {
                return sizeOf2(obj);
            }
        };
    }

    public void clear() {
        synchronized (this.cache) {
            this.cache.evictAll();
        }
    }

    public V get(K key) {
        synchronized (this.cache) {
            V v = this.cache.get(key);
            if (v != null) {

                // Removing and re-inserting a hit puts it at the most recently used end before it
                // is returned.
                this.cache.remove(key);
                this.cache.put(key, v);
                return v;
            } else {
                return null;
            }
        }
    }

    public void put(K key, V value) {
        synchronized (this.cache) {
            this.cache.put(key, value);

        }
    }

    /**
     * Only Bitmaps have weight; null and any other value count as 0 bytes, so they never push the
     * cache past maxSize.
     */
    public int sizeOf2(V obj) {
        int result = 0;
        if (obj == null) {
            result = 0;
        } else if (obj instanceof Bitmap) {
            result = BitmapUtilsLite.getBitmapSizeBytes((Bitmap) obj);
        }
        return result;
    }

}
