package com.bralefen.face.facehelper;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded emoji bitmaps, keyed by emoji name (plus a size suffix the callers
 * add). Bounded to an eighth of the heap by bitmap bytes; least recently used entries go first.
 */
public final class EmojiCache {

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private EmojiCache() {
    }

    public static Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = CACHE.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            CACHE.remove(key);
            return null;
        }
        return bitmap;
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        CACHE.put(key, bitmap);
    }
}
