package com.engine.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * Small icons drawn inside chat spans (knight level, title card, role icon). getBitmap answers
 * from the cache at once; a url not cached yet is fetched, and a later call finds it.
 */
public class LiveSpanBitmapCache {

    private static final LruCache<String, Bitmap> sCache = new LruCache<>(64);
    private static final Set<String> sLoading = new HashSet<>();

    public static Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = sCache.get(url);
        if (bitmap == null) {
            fetch(url);
        }
        return bitmap;
    }

    private static void fetch(final String url) {
        synchronized (sLoading) {
            if (!sLoading.add(url)) {
                return;
            }
        }
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), "livespan");
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    // the pipeline recycles its bitmap after this call, so a copy is kept
                    sCache.put(url, bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
                }
                done(url);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                done(url);
            }
        }, CallerThreadExecutor.getInstance());
    }

    private static void done(String url) {
        synchronized (sLoading) {
            sLoading.remove(url);
        }
    }
}
