/*
 * Static storage for the thumbnail package. Three HashMaps map a source image's absolute path to
 * its thumbnail, tiny-local and tiny-server file paths; CompressorManager reads and fills them
 * under its lock. Three LruCaches hold tiny images in memory as raw bytes, Bitmaps and Drawables,
 * each bounded by an estimated byte count. The class also builds per-conversation cache file paths
 * and saves tiny image bytes to disk on a two-thread pool. It caches those bytes in memory first,
 * so reads can succeed before the write finishes.
 */
package com.qihoo.qchat.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.qchat.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class ImageCacheManager {
    /**
     * Package-private and not synchronized themselves; callers hold CompressorManager's lock
     * around every access.
     */
    static HashMap<String, String> mThumbnailsCaches = new HashMap<>();
    static HashMap<String, String> mTinyCaches = new HashMap<>();
    static HashMap<String, String> mTinyLocalCaches = new HashMap<>();

    /**
     * Capacity is one eighth of the maximum heap, counted in bytes because sizeOf returns the
     * array length. A 256 MB heap, for example, allows 32 MB of byte arrays.
     */
    private static LruCache<String, byte[]> mTinyByteCaches = new LruCache<String, byte[]>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    /**
     * Counts 4 bytes per pixel, so a 150x150 bitmap weighs 90,000 against the one-eighth-heap
     * limit.
     */
    private static LruCache<String, Bitmap> mTinyBitmapCaches = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getWidth() * value.getHeight() * 4;
        }
    };

    /**
     * Allows one sixth of the heap. Size uses the drawable's minimum dimensions, so a drawable
     * reporting 0 for either one counts as zero toward the limit.
     */
    private static LruCache<String, Drawable> mTinyDrawableCaches = new LruCache<String, Drawable>((int) (Runtime.getRuntime().maxMemory() / 6)) {
        @Override
        protected int sizeOf(String key, Drawable value) {
            return value.getMinimumWidth() * value.getMinimumHeight() * 4;
        }
    };


    private static ExecutorService mSaveExecutor;

    /**
     * Does nothing for an empty path or empty/null bytes. Otherwise the bytes are cached under the
     * path before the disk write is queued, so getTinyCaches(path) returns them at once.
     */
    public static void asyncSaveTinyImage(final String path, final byte[] bytes) {

        if (TextUtils.isEmpty(path) || bytes == null || bytes.length == 0) {
            return;
        }

        mTinyByteCaches.put(path, bytes);


        // The save pool is created on the first save.
        if (mSaveExecutor == null) {
            mSaveExecutor = ShadowExecutors.newFixedThreadPool(2, "\u200bcom.qihoo.qchat.thumbnails.ImageCacheManager");
        }
        mSaveExecutor.submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // Parent directories are created first, and an existing file is deleted so the new
                // bytes replace it entirely.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                CommonUtils.bytes2File(file, bytes);
            }
        });
    }

    public static void setCacheDir() {
    }

    public static String genImageCachePath(Context context, long conversationId){
        return getImageCachePath(context, conversationId);
    }

    /**
     * Returns the same kind of path as genImageCachePath; each call produces a new name.
     */
    public static String genTinyImageCachePath(Context context, long conversationId){
        return getImageCachePath(context, conversationId);
    }

    /**
     * Joins the conversation's cache directory string with a name hashed from a newly generated
     * trace id. It creates the parent directories but not the file itself.
     */
    static String getImageCachePath(Context context, long conversationId) {
        String fullName = CommonUtils.getCacheHashName(CommonUtils.genTraceId());
        String localCacheImageDir = CommonUtils.getCacheImageDir(context, conversationId);
        String unFixLocalCacheImagePath = localCacheImageDir + fullName;
        File file = new File(unFixLocalCacheImagePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return unFixLocalCacheImagePath;
    }

    public static void setTinyBitmapCaches(String key, Bitmap bitmap) {
        mTinyBitmapCaches.put(key, bitmap);
    }

    public static void setTinyDrawableCaches(String key, Drawable drawable) {
        mTinyDrawableCaches.put(key, drawable);
    }

    public static Drawable getTinyDrawableCaches(String key) {
        return mTinyDrawableCaches.get(key);
    }


    /**
     * Fills only the memory cache; unlike asyncSaveTinyImage, nothing is written to disk.
     */
    public static void setTinyCaches(String key, byte[] bytes) {
        mTinyByteCaches.put(key, bytes);
    }

    public static Bitmap getTinyBitmapCaches(String key) {
        return mTinyBitmapCaches.get(key);
    }

    public static byte[] getTinyCaches(String key) {
        return mTinyByteCaches.get(key);
    }
}
