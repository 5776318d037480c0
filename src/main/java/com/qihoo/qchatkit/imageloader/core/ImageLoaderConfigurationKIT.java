/*
 * Immutable loader settings built once through Builder and handed to ImageLoaderKIT.init. That
 * method reads the thread count, priority and queue order to build its pool, and load reads the
 * caches and the log flag on every request. When no memory cache is supplied, one is created at
 * build time, sized from memoryCacheSize.
 */
package com.qihoo.qchatkit.imageloader.core;

import android.content.Context;

import com.qihoo.qchatkit.imageloader.cache.disc.DiskCacheKIT;
import com.qihoo.qchatkit.imageloader.cache.memory.impl.LruMemoryCacheKIT;
import com.qihoo.qchatkit.imageloader.core.assist.QueueProcessingTypeKIT;

/**
 * The image loader's set-up: its threads, their order, and its memory and disc caches. The
 * disc cache's size and file count are the cache's own to keep (an unlimited cache keeps all).
 */
public class ImageLoaderConfigurationKIT {
    final Context context;
    final int threadPoolSize;
    final int threadPriority;
    final QueueProcessingTypeKIT tasksProcessingType;
    final LruMemoryCacheKIT memoryCache;
    final DiskCacheKIT discCache;
    /**
     * When set, load failures are logged together with their exception.
     */
    final boolean writeLogs;

    private ImageLoaderConfigurationKIT(Builder builder) {
        context = builder.context;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tasksProcessingType = builder.tasksProcessingType;
        // A supplied cache wins, and memoryCacheSize is then ignored. The size is in bytes,
        // because LruMemoryCacheKIT measures each entry with getByteCount.
        memoryCache = builder.memoryCache != null ? builder.memoryCache : new LruMemoryCacheKIT(builder.memoryCacheSize);
        discCache = builder.discCache;
        writeLogs = builder.writeLogs;
    }

    public static class Builder {
        /**
         * 4 * 1024 * 1024 = 4,194,304 bytes, which holds about one 1024x1024 ARGB_8888 bitmap (4
         * bytes per pixel).
         */
        static final int DEFAULT_MEMORY_CACHE_SIZE = 4 * 1024 * 1024;

        private final Context context;
        /**
         * Used as both the core and the maximum size of the loader's pool.
         */
        private int threadPoolSize = 3;
        /**
         * NORM_PRIORITY - 2 = 3, below the UI thread's default of 5.
         */
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        /**
         * FIFO loads images in request order; LIFO loads the newest request first.
         */
        private QueueProcessingTypeKIT tasksProcessingType = QueueProcessingTypeKIT.FIFO;
        private LruMemoryCacheKIT memoryCache;
        private int memoryCacheSize = DEFAULT_MEMORY_CACHE_SIZE;
        /**
         * May stay null; the loader then reads and writes no disc cache and decodes downloads
         * straight from the stream.
         */
        private DiskCacheKIT discCache;
        private boolean writeLogs;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            // Clamped to Thread's range of 1 to 10, so 0 becomes 1 and 12 becomes 10.
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingTypeKIT tasksProcessingType) {
            this.tasksProcessingType = tasksProcessingType;
            return this;
        }

        /** One size of an image is kept in memory: the memory cache is keyed by uri alone. */
        public Builder denyCacheImageMultipleSizesInMemory() {
            return this;
        }

        public Builder memoryCache(LruMemoryCacheKIT memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder discCache(DiskCacheKIT discCache) {
            this.discCache = discCache;
            return this;
        }

        public Builder discCacheSize(int maxCacheSize) {
            return this;
        }

        public Builder discCacheFileCount(int maxFileCount) {
            return this;
        }

        public Builder writeDebugLogs() {
            writeLogs = true;
            return this;
        }

        public ImageLoaderConfigurationKIT build() {
            return new ImageLoaderConfigurationKIT(this);
        }
    }
}
