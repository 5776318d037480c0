/*
 * Keeps one loader. Most of its view-loading methods, under many names, funnel into a private show
 * that builds a Fresco request, resized if asked, wraps it in a drawee controller that reuses the
 * view's old one, and sets it on the view. init must run first to start the pipeline the rest
 * relies on. Placeholder setters change the view's hierarchy before a load, and the blur and
 * animated-file paths add a postprocessor or a loop-count listener. The bitmap methods skip views,
 * decoding through the pipeline and reporting on the main thread. Uri helpers turn plain paths
 * into file uris and resource ids into res uris.
 */
package com.engine.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Shows images in SimpleDraweeViews through Fresco. Sources are urls, local paths, Uris or drawable
 * resources; the trailing tag names the business (gift, chat, proom ...) and goes to Fresco as
 * the request's caller context. Animated images play by themselves.
 */
public class FrescoImageLoader {

    /**
     * Created eagerly, but Fresco itself only starts in init, so init must have run before any
     * load method is used.
     */
    private static final FrescoImageLoader sInstance = new FrescoImageLoader();
    /**
     * Set by init and null until then; the two-argument loadBitmap passes it on as the context.
     */
    private Context mContext;

    /** Receives a decoded bitmap, or the failure, of loadBitmap. */
    public interface ImageLoadCallback {
        /**
         * Runs on the main thread, because loadBitmap subscribes with the main-thread executor;
         * the bitmap is only valid inside this call.
         */
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFailed(String url, Throwable throwable);
    }

    public static FrescoImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Starts Fresco once; downsample turns on decoding big images at the view's size. Fresco keeps
     * encoded images in Java memory and transcodes in Java, so no native library of its is needed.
     */
    public synchronized void init(Context context, boolean downsample) {
        // Holding the application context keeps this process-wide singleton from pinning an
        // Activity; the fallback covers contexts that return null for it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Later init calls only refresh mContext; the pipeline keeps the configuration, downsample
        // flag included, of whichever initialization came first.
        if (!Fresco.hasBeenInitialized()) {
            ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(mContext)
                    .setDownsampleEnabled(downsample)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
            config.experiment().setNativeCodeDisabled(true);
            Fresco.initialize(mContext, config.build());
        }
    }

    // ---- uris ----
    /** "res:///id": a drawable resource as an image uri. */
    public static String getResourceUri(int resId) {
        return UriUtil.LOCAL_RESOURCE_SCHEME + ":///" + resId;
    }

    public static String getResUri(int resId) {
        return getResourceUri(resId);
    }

    public static String getDrawableUri(int resId) {
        return getResourceUri(resId);
    }

    /** A local path as "file://" uri; urls and uris with a scheme pass unchanged. */
    public static String getFileUri(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    public static String getUri(String pathOrUrl) {
        return getFileUri(pathOrUrl);
    }

    /** A url or local path as the uri that the image views load (null for none). */
    public static Uri getImageUri(String pathOrUrl) {
        return toUri(pathOrUrl);
    }

    /**
     * Every String source goes through here; null or empty gives a null Uri, which show turns into
     * clearing the view's controller.
     */
    private static Uri toUri(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        return Uri.parse(getFileUri(source));
    }

    public static boolean isImageCached(String url) {
        Uri uri = toUri(url);
        // Checks memory first; the disk check is synchronous, so this does file I/O on the calling
        // thread whenever the bitmap is not in memory.
        return uri != null && (Fresco.getImagePipeline().isInBitmapMemoryCache(uri)
                || Fresco.getImagePipeline().isInDiskCacheSync(uri));
    }

    // ---- core ----
    private void show(SimpleDraweeView view, Uri uri, int width, int height, ControllerListener<? super ImageInfo> listener,
                      boolean autoPlay, boolean tapToRetry, String tag) {
        // A null view makes the call do nothing.
        if (view == null) {
            return;
        }
        // Drops the view's controller, and with it the request for any earlier source.
        if (uri == null) {
            view.setController(null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resizing needs both sides positive; the shorthand overloads pass 0 and 0, which leaves
        // the request without resize options.
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        // setOldController lets Fresco reuse the view's current controller rather than start fresh
        // on each load; the tag becomes the caller context that Fresco passes to its request
        // listeners.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setOldController(view.getController())
                .setAutoPlayAnimations(autoPlay)
                .setTapToRetryEnabled(tapToRetry)
                .setControllerListener(listener)
                .setCallerContext(tag)
                .build();
        // Setting the controller starts the request once the view is attached.
        view.setController(controller);
    }

    /**
     * Defaults for the plain url and path overloads: no resize, no listener, animations play by
     * themselves, tap-to-retry off.
     */
    private void show(SimpleDraweeView view, String source, String tag) {
        show(view, toUri(source), 0, 0, null, true, false, tag);
    }

    /**
     * A zero id leaves that image as it was; images set here stay on the view's hierarchy for
     * later loads into the same view too.
     */
    private void placeholders(SimpleDraweeView view, int placeholder, int failure, int retry) {
        if (view == null || view.getHierarchy() == null) {
            return;
        }
        if (placeholder != 0) {
            view.getHierarchy().setPlaceholderImage(placeholder);
        }
        if (failure != 0) {
            view.getHierarchy().setFailureImage(failure);
        }
        if (retry != 0) {
            view.getHierarchy().setRetryImage(retry);
        }
    }

    // ---- url / path with a tag ----
    public void loadImage(SimpleDraweeView view, String url, String tag) {
        show(view, url, tag);
    }

    public void displayImage(SimpleDraweeView view, String url, String tag) {
        show(view, url, tag);
    }

    public void load(SimpleDraweeView view, String url, String tag) {
        show(view, url, tag);
    }

    public void displayUrl(SimpleDraweeView view, String url, String tag) {
        show(view, url, tag);
    }

    public void loadImageWithTag(SimpleDraweeView view, String url, String tag) {
        show(view, url, tag);
    }

    public void loadBackgroundImage(SimpleDraweeView view, String url, String tag) {
        show(view, url, tag);
    }

    public void loadImage(SimpleDraweeView view, Uri uri, String tag) {
        show(view, uri, 0, 0, null, true, false, tag);
    }

    public void displayImage(SimpleDraweeView view, Uri uri, String tag) {
        show(view, uri, 0, 0, null, true, false, tag);
    }

    public void displayUri(SimpleDraweeView view, Uri uri, String tag) {
        show(view, uri, 0, 0, null, true, false, tag);
    }

    public void loadImage(SimpleDraweeView view, String url) {
        show(view, url, null);
    }

    public void loadLocalImage(SimpleDraweeView view, String path) {
        show(view, path, null);
    }

    /** A url, local path, Uri or drawable resource id. */
    public void displayImage(SimpleDraweeView view, Object source) {
        // The checks run in this order; a boxed Integer is taken as a resource id, and any other
        // non-null object, a StringBuilder for one, is loaded by its toString text.
        if (source instanceof Integer) {
            loadResource(view, (Integer) source);
        } else if (source instanceof Uri) {
            show(view, (Uri) source, 0, 0, null, true, false, null);
        } else if (source instanceof File) {
            show(view, Uri.fromFile((File) source), 0, 0, null, true, false, null);
        } else {
            // null reaches show as a null source, which clears the view's controller.
            show(view, source == null ? null : source.toString(), null);
        }
    }

    public void displayImage(SimpleDraweeView view, String url, boolean autoPlay, boolean tapToRetry, String tag) {
        show(view, toUri(url), 0, 0, null, autoPlay, tapToRetry, tag);
    }

    public void loadUri(SimpleDraweeView view, Uri uri, boolean autoPlay, boolean tapToRetry, String tag) {
        show(view, uri, 0, 0, null, autoPlay, tapToRetry, tag);
    }

    // ---- with a listener ----
    public void loadImage(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener, String tag) {
        show(view, toUri(url), 0, 0, listener, true, false, tag);
    }

    public void loadImageWithListener(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener, String tag) {
        show(view, toUri(url), 0, 0, listener, true, false, tag);
    }

    public void loadImageWithListener(SimpleDraweeView view, String url, String tag, ControllerListener<? super ImageInfo> listener) {
        show(view, toUri(url), 0, 0, listener, true, false, tag);
    }

    public void displayImageWithListener(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener, String tag) {
        show(view, toUri(url), 0, 0, listener, true, false, tag);
    }

    // ---- resized ----
    public void loadImage(SimpleDraweeView view, String url, int width, int height, ControllerListener<? super ImageInfo> listener, String tag) {
        show(view, toUri(url), width, height, listener, true, false, tag);
    }

    public void loadImage(SimpleDraweeView view, Uri uri, int width, int height, String tag) {
        show(view, uri, width, height, null, true, false, tag);
    }

    public void loadImage(SimpleDraweeView view, String url, int width, int height, boolean autoPlay, boolean tapToRetry, String tag) {
        show(view, toUri(url), width, height, null, autoPlay, tapToRetry, tag);
    }

    public void loadResized(SimpleDraweeView view, Uri uri, int width, int height, String tag) {
        show(view, uri, width, height, null, true, false, tag);
    }

    public void loadResized(SimpleDraweeView view, String url, int width, int height, String tag) {
        show(view, toUri(url), width, height, null, true, false, tag);
    }

    // ---- with placeholder, failure and retry images ----
    public void loadImage(SimpleDraweeView view, int placeholder, int failure, int retry, String url, String tag) {
        // Placeholders go on the hierarchy before the controller is set, so this very load already
        // uses them.
        placeholders(view, placeholder, failure, retry);
        show(view, url, tag);
    }

    public void loadWithPlaceholder(SimpleDraweeView view, int placeholder, int failure, int retry, String url, String tag) {
        loadImage(view, placeholder, failure, retry, url, tag);
    }

    public void loadImage(SimpleDraweeView view, String url, int placeholder, int failure, int retry, boolean autoPlay, String tag) {
        placeholders(view, placeholder, failure, retry);
        show(view, toUri(url), 0, 0, null, autoPlay, false, tag);
    }

    public void load(SimpleDraweeView view, int placeholder, int failure, int retry, Uri uri, boolean autoPlay, String tag) {
        placeholders(view, placeholder, failure, retry);
        show(view, uri, 0, 0, null, autoPlay, false, tag);
    }

    // ---- drawable resources ----
    public void loadResource(SimpleDraweeView view, int resId) {
        // Resource ids skip toUri because the res uri already has a scheme.
        show(view, Uri.parse(getResourceUri(resId)), 0, 0, null, true, false, null);
    }

    public void loadResource(SimpleDraweeView view, int resId, boolean autoPlay) {
        show(view, Uri.parse(getResourceUri(resId)), 0, 0, null, autoPlay, false, null);
    }

    public void displayResource(SimpleDraweeView view, int resId) {
        loadResource(view, resId);
    }

    public void loadImageResource(SimpleDraweeView view, int resId) {
        loadResource(view, resId);
    }

    public void loadResourceImage(SimpleDraweeView view, int resId) {
        loadResource(view, resId);
    }

    public void loadDrawableRes(SimpleDraweeView view, int resId) {
        loadResource(view, resId);
    }

    public void loadAnimatedImage(SimpleDraweeView view, int resId) {
        loadResource(view, resId);
    }

    public void loadImage(SimpleDraweeView view, int resId) {
        loadResource(view, resId);
    }

    public void loadLocalImage(SimpleDraweeView view, int resId) {
        loadResource(view, resId);
    }

    // ---- blur ----
    /** The image blurred with the given radius, e.g. as a room's background. */
    public void loadBlurImage(SimpleDraweeView view, String url, int radius, String tag) {
        // Unlike show, a null view or source returns without touching the view, so whatever it
        // showed stays.
        Uri uri = toUri(url);
        if (view == null || uri == null) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new BasePostprocessor() {
                    @Override
                    public void process(Bitmap bitmap) {
                        // Two box-blur passes over the decoded bitmap; a radius of 0 or less is
                        // raised to 1, so radius -3 blurs with radius 1.
                        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 2, Math.max(1, radius));
                    }
                })
                .build();
        // No listener and no resize here; animated sources get the builder's default, which does
        // not auto-play.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setCallerContext(tag)
                .build());
    }

    // ---- animated files played a number of times ----
    /** Plays the animated file (webp/gif) loopCount times, then stops on its last frame. */
    public void displayAnimatedFile(SimpleDraweeView view, String path, int loopCount, ControllerListener<? super ImageInfo> listener) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Wraps the caller's listener so the loop count is set on the animation before the result
        // is passed on; failures are forwarded untouched.
        ControllerListener<ImageInfo> loops = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (animatable instanceof AnimatedDrawable2) {
                    AnimatedDrawable2 anim = (AnimatedDrawable2) animatable;
                    anim.setAnimationBackend(new LoopCountModifyingBackend(anim.getAnimationBackend(), loopCount));
                    // Starting here, not through auto-play, means playback begins only once the
                    // loop count is in place; a still image is not an AnimatedDrawable2 and just
                    // reaches the listener.
                    anim.start();
                }
                if (listener != null) {
                    listener.onFinalImageSet(id, imageInfo, animatable);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null) {
                    listener.onFailure(id, throwable);
                }
            }
        };
        // The path goes through toUri, so a local file path becomes a file uri; the caller context
        // here is always "animated".
        show(view, toUri(path), 0, 0, loops, false, false, "animated");
    }

    public void loadWebp(SimpleDraweeView view, String path, int loopCount, ControllerListener<? super ImageInfo> listener) {
        displayAnimatedFile(view, path, loopCount, listener);
    }

    public void loadWebpWithListener(SimpleDraweeView view, String path, int loopCount, ControllerListener<? super ImageInfo> listener) {
        displayAnimatedFile(view, path, loopCount, listener);
    }

    // ---- bitmaps ----
    private DataSource<CloseableReference<CloseableImage>> fetch(String url, Object tag) {
        // Callers reach this only with a non-empty url, so toUri gives a Uri here; the tag becomes
        // the request's caller context.
        return Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(toUri(url)), tag);
    }

    /** Decodes the image and hands the bitmap to subscriber on the main thread. */
    public void loadBitmap(String url, Context context, DataSubscriber<CloseableReference<CloseableImage>> subscriber, String tag) {
        // A null or empty url returns at once, and the subscriber is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The executor runs subscriber callbacks on the main thread, directly when the result
        // already arrives there.
        fetch(url, tag).subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    public void fetchBitmap(String url, Context context, DataSubscriber<CloseableReference<CloseableImage>> subscriber, String tag) {
        loadBitmap(url, context, subscriber, tag);
    }

    public void loadBitmap(String url, Context context, DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        loadBitmap(url, context, subscriber, null);
    }

    public void loadBitmap(String url, DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        loadBitmap(url, mContext, subscriber, null);
    }

    public void loadBitmap(String url, Context context, ImageLoadCallback callback) {
        loadBitmap(url, context, callback, null);
    }

    public void loadBitmap(String url, Context context, ImageLoadCallback callback, String tag) {
        // The bitmap handed to onNewResultImpl belongs to the pipeline and is released once the
        // callback returns, so a callback that keeps it must copy it; it can be null when the
        // decoded image is not a plain bitmap.
        loadBitmap(url, context, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (callback != null) {
                    // The callback gets back the url it was given, not the uri it was turned into.
                    callback.onLoadSuccess(url, bitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (callback != null) {
                    callback.onLoadFailed(url, dataSource.getFailureCause());
                }
            }
        }, tag);
    }

    /** Fetches the image into the caches so a later show is instant. */
    public void prefetchImage(String url, Context context) {
        // An empty source prefetches nothing; context serves as the caller context of the prefetch
        // request.
        Uri uri = toUri(url);
        if (uri != null) {
            Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri), context);
        }
    }

    public void preload(String url, Context context) {
        prefetchImage(url, context);
    }

    // ---- caches ----
    public void clearCache() {
        // Empties both the memory and the disk caches, so every image is fetched again afterwards.
        Fresco.getImagePipeline().clearCaches();
    }

    public void clearMemoryCache() {
        // Clears only the memory caches; images on disk stay and reload without the network.
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
