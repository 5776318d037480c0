/*
 * Loads gift thumbnails through the Fresco image pipeline and keeps a copy of each decoded bitmap
 * in an LruCache keyed by url. loadThumbnail answers from the cache when it holds a bitmap that is
 * not recycled. Otherwise it starts a decode request, and the subscriber caches a copy of the
 * result and reports it to the callback. clear() empties the cache.
 */
package com.bralefen.detail.gift;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Small gift pictures for the gift flights over the vote surface: each url is loaded once at the
 * asked size and kept in memory until clear().
 */
public class GiftThumbnailManager {

    public interface GetResultCallBack {
        void onResult(String url, Bitmap bitmap);

        void onFailed(String url);
    }

    private static final GiftThumbnailManager instance = new GiftThumbnailManager();

    public static GiftThumbnailManager getInstance() {
        return instance;
    }

    /**
     * The cache counts entries, not bytes, because sizeOf keeps its default of 1, so at most 32
     * bitmaps stay. The key is the url alone, so a later call with another size gets the bitmap
     * cached at the first size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    private GiftThumbnailManager() {
    }

    /** The picture at url, size pixels wide and high at most; the callback runs on the main thread. */
    public void loadThumbnail(final String url, final GetResultCallBack callBack, int size) {
        // A null or empty url fails at once on the caller's thread and never reaches the pipeline.
        if (TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.onFailed(url);
            }
            return;
        }
        Bitmap cached = cache.get(url);
        // A recycled bitmap can no longer be drawn, so it counts as missing and is fetched again.
        if (cached != null && !cached.isRecycled()) {
            if (callBack != null) {
                callBack.onResult(url, cached);
            }
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // A size of 0 or less decodes at full size. A size of 48, for example, gives
        // ResizeOptions(48, 48), which lets the pipeline shrink the image while it decodes.
        if (size > 0) {
            builder.setResizeOptions(new ResizeOptions(size, size));
        }
        ImageRequest request = builder.build();
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // The subscriber runs on UiThreadImmediateExecutorService, so both outcomes reach the
        // callback on the main thread. Cache hits and empty urls are instead answered
        // synchronously on the calling thread.
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    if (callBack != null) {
                        callBack.onFailed(url);
                    }
                    return;
                }
                // The pipeline's bitmap is released after this call, so a copy is kept.
                Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
                cache.put(url, copy);
                if (callBack != null) {
                    callBack.onResult(url, copy);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (callBack != null) {
                    callBack.onFailed(url);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Drops every entry from the cache without recycling the bitmaps.
     */
    public void clear() {
        cache.evictAll();
    }
}
