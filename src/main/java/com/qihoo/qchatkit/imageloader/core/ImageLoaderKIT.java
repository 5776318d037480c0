/*
 * Loads bitmaps for image views on a bounded thread pool and posts results back through a
 * main-thread Handler. init must run before displayImage or loadImageSync, because configuration
 * and executor are set only there. displayImage tags the view with its uri and serves a
 * memory-cache hit at once; otherwise it queues a task that waits out any pause, runs load, and
 * checks the tag again before showing the result. load turns the uri into a local path, a
 * disc-cache file or a download, then decodes the image and caches it through remember. paused and
 * pauseLock are shared between the thread that calls pause and resume and the worker threads.
 */
package com.qihoo.qchatkit.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.imageloader.core.assist.ImageScaleTypeKIT;
import com.qihoo.qchatkit.imageloader.core.assist.QueueProcessingTypeKIT;
import com.qihoo.qchatkit.imageloader.utils.IoUtilsKIT;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The chat kit's image loader: one shared instance, set up once by init. An image (http(s) url,
 * file:// uri or plain path) comes from the memory cache, the disc cache, or its source (a
 * download goes into the disc cache first), on the loader's threads; displayImage shows the
 * placeholders and then the image in its view, unless the view was given another uri meanwhile.
 * Loading is held back while a list scrolls (pause) and goes on when it settles (resume).
 */
public class ImageLoaderKIT {
    static final String TAG = "ImageLoaderKIT";
    /**
     * Used as both the connect and the read timeout of each download, so a stalled server fails
     * the load after 15 seconds on either.
     */
    static final int TIMEOUT_MS = 15000;

    /**
     * volatile, so the double-checked locking in getInstance never returns a partly built loader.
     */
    private static volatile ImageLoaderKIT instance;

    private final Object pauseLock = new Object();
    /**
     * pause writes this without the lock; workers read it under pauseLock, and volatile makes the
     * write visible to them.
     */
    private volatile boolean paused;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageLoaderConfigurationKIT configuration;
    private ExecutorService executor;

    protected ImageLoaderKIT() {
    }

    public static ImageLoaderKIT getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderKIT.class) {
                if (instance == null) {
                    instance = new ImageLoaderKIT();
                }
            }
        }
        return instance;
    }

    /** Only the first set-up counts. */
    public synchronized void init(ImageLoaderConfigurationKIT configuration) {
        // A second call keeps the existing configuration and executor.
        if (this.configuration != null) {
            return;
        }
        this.configuration = configuration;
        // ThreadPoolExecutor queues tasks with offer, and its workers take them from the head. For
        // LIFO, offer pushes to the head instead, so the most recent request, such as a row just
        // scrolled into view, loads first.
        LinkedBlockingDeque<Runnable> queue = configuration.tasksProcessingType == QueueProcessingTypeKIT.LIFO
                ? new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable r) {
                        return offerFirst(r);
                    }
                } : new LinkedBlockingDeque<Runnable>();
        // Core and maximum sizes are equal and the queue is unbounded, so at most threadPoolSize
        // threads run and extra tasks wait in the queue.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(configuration.threadPoolSize, configuration.threadPoolSize,
                30, TimeUnit.SECONDS, queue, r -> {
                    Thread thread = new Thread(r, TAG);
                    // Daemon threads do not keep the process alive on their own.
                    thread.setDaemon(true);
                    thread.setPriority(configuration.threadPriority);
                    return thread;
                });
        // Even core threads exit after 30 idle seconds; new ones start when work arrives.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    /** Holds back loading until resume() is called. */
    public void pause() {
        paused = true;
    }

    /** Lets loading go on. */
    public void resume() {
        synchronized (pauseLock) {
            // The flag is cleared and waiters are notified under the lock the workers wait on, so
            // a waiting worker cannot miss the wake-up.
            paused = false;
            pauseLock.notifyAll();
        }
    }

    public void displayImage(final String uri, final ImageView view, final DisplayImageOptionsKIT options) {
        // The tag is set first, even for an empty uri, so any older task for this view sees a
        // different uri and drops its result.
        view.setTag(R.id.kit_image_uri, uri);
        if (TextUtils.isEmpty(uri)) {
            showRes(view, options.imageForEmptyUri);
            return;
        }
        // A memory-cache hit is shown at once, on the calling thread, with no loading placeholder.
        Bitmap cached = options.cacheInMemory ? configuration.memoryCache.get(uri) : null;
        if (cached != null) {
            options.displayer.display(cached, view);
            return;
        }
        showRes(view, options.imageOnLoading);
        // The size is read on the calling thread. A view that is not laid out yet gives 0, and the
        // image is then decoded at full size.
        final int width = view.getWidth();
        final int height = view.getHeight();
        executor.execute(() -> {
            waitIfPaused();
            final Bitmap bitmap = load(uri, options, width, height);
            mainHandler.post(() -> {
                // The view may have been given another uri, for example a recycled list row, while
                // this image loaded. The result is then not shown, though it may already be in the
                // memory cache.
                if (!TextUtils.equals(uri, (String) view.getTag(R.id.kit_image_uri))) {
                    return;
                }
                if (bitmap != null) {
                    options.displayer.display(bitmap, view);
                } else {
                    showRes(view, options.imageOnFail);
                }
            });
        });
    }

    /** The image at its full size, loaded on the calling thread; null when it can't be had. */
    public Bitmap loadImageSync(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // The memory cache is checked whatever the display settings. On a miss, the image loads
        // with both caches on and no scaling, since a width and height of 0 also turn scaling off.
        Bitmap cached = configuration.memoryCache.get(uri);
        return cached != null ? cached : load(uri, new DisplayImageOptionsKIT.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleTypeKIT.NONE).build(), 0, 0);
    }

    private void waitIfPaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the wait ends, so the task goes on
                    // loading even while paused.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static void showRes(ImageView view, int res) {
        // A resource id of 0 clears the view, so it does not go on showing an earlier image.
        if (res != 0) {
            view.setImageResource(res);
        } else {
            view.setImageDrawable(null);
        }
    }

    private Bitmap load(String uri, DisplayImageOptionsKIT options, int width, int height) {
        try {
            // Local files are decoded where they are and never copied into the disc cache.
            String path = localPath(uri);
            if (path == null) {
                // get returns the path the uri would be cached under whether or not the file
                // exists, hence the exists check.
                File cached = configuration.discCache != null ? configuration.discCache.get(uri) : null;
                if (cached != null && cached.exists()) {
                    path = cached.getAbsolutePath();
                } else if (options.cacheOnDisc && configuration.discCache != null) {
                    InputStream is = open(uri);
                    try {
                        if (!configuration.discCache.save(uri, is, null)) {
                            return null;
                        }
                    } finally {
                        IoUtilsKIT.closeSilently(is);
                    }
                    path = configuration.discCache.get(uri).getAbsolutePath();
                } else {
                    // With no disc caching, the stream is decoded directly at full size, because
                    // this path takes no scaling options.
                    InputStream is = open(uri);
                    try {
                        return remember(uri, BitmapFactory.decodeStream(is), options);
                    } finally {
                        IoUtilsKIT.closeSilently(is);
                    }
                }
            }
            return remember(uri, decodeFile(path, options, width, height), options);
        } catch (IOException e) {
            // Download, HTTP-status and save failures all end here as null, which displayImage
            // turns into the fail placeholder.
            if (configuration.writeLogs) {
                Log.w(TAG, "load failed: " + uri, e);
            }
            return null;
        }
    }

    private Bitmap remember(String uri, Bitmap bitmap, DisplayImageOptionsKIT options) {
        // A null bitmap, such as from an undecodable file, is never cached, so the next request
        // tries again.
        if (bitmap != null && options.cacheInMemory) {
            configuration.memoryCache.put(uri, bitmap);
        }
        return bitmap;
    }

    private static String localPath(String uri) {
        if (uri.startsWith("file://")) {
            return Uri.parse(uri).getPath();
        }
        return uri.startsWith("/") ? uri : null;
    }

    private static InputStream open(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // Any status outside 200 to 299, for example 404 or 304, makes the load fail.
        if (connection.getResponseCode() / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return connection.getInputStream();
    }

    /** Scaled down by a power of two to the view's size when both are known and asked for. */
    private static Bitmap decodeFile(String path, DisplayImageOptionsKIT options, int width, int height) {
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.bitmapConfig;
        if (options.imageScaleType == ImageScaleTypeKIT.IN_SAMPLE_POWER_OF_2 && width > 0 && height > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first pass reads only the image's dimensions and allocates no pixels.
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            // The sample doubles while the halved image still covers the view in both directions.
            // A 1000x800 image for a 200x200 view goes 1, 2, 4 and stops at 4, because 1000/8 =
            // 125 is below 200, so it decodes at 250x200.
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            decode.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, decode);
    }
}
