package com.bralefen.lashou.manager;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.bralefen.bean.AuchorBean;
import com.bralefen.lashou.LaShouBaseManager;

/**
 * Medal shown beside a user's name: the LaShou medal of the user's tuhao (wealth) medal level when
 * it has one, else the medal of the verified type.
 */
public class LaShouMedalManager {

    private static final LaShouMedalManager INSTANCE = new LaShouMedalManager();

    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    public static LaShouMedalManager getInstance() {
        return INSTANCE;
    }

    private LaShouMedalManager() {
    }

    /** The medal id of a user: "tuhao_N" for a tuhao medal N > 0, else "verified_T" for a verified type T > 0. */
    public static String medalId(int verifiedType, int tuhaoMedal) {
        if (tuhaoMedal > 0) {
            return "tuhao_" + tuhaoMedal;
        }
        if (verifiedType > 0) {
            return "verified_" + verifiedType;
        }
        return null;
    }

    /**
     * The medal bitmap of the user, or null when the user has no medal or its file is not loaded.
     * With {@code useCache} a bitmap found before is given again without reading the disk.
     */
    public Bitmap getMedalBitmap(AuchorBean author, int verifiedType, int tuhaoMedal, boolean useCache) {
        if (author == null) {
            return null;
        }
        String id = medalId(verifiedType, tuhaoMedal);
        if (id == null) {
            return null;
        }
        if (useCache) {
            Bitmap cached = cache.get(id);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Bitmap bitmap = LaShouBaseManager.getInstance().getMedalBitmap(id);
        if (bitmap != null) {
            cache.put(id, bitmap);
        }
        return bitmap;
    }

    public void clearCache() {
        cache.evictAll();
    }
}
