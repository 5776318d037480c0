/*
 * Immutable per-call display settings read by ImageLoaderKIT. A Builder gathers them and build
 * copies them, so changing the Builder later does not alter options already built.
 */
package com.qihoo.qchatkit.imageloader.core;

import android.graphics.Bitmap;

import com.qihoo.qchatkit.imageloader.core.assist.ImageScaleTypeKIT;
import com.qihoo.qchatkit.imageloader.core.display.BitmapDisplayerKIT;
import com.qihoo.qchatkit.imageloader.core.display.SimpleBitmapDisplayerKIT;

/** How one kind of image shows: its placeholders (drawable ids, 0 for none), caching, decoding and displayer. */
public class DisplayImageOptionsKIT {
    /**
     * Shown in the view while the image loads in the background; 0 clears the view instead.
     */
    final int imageOnLoading;
    /**
     * Shown, and nothing loaded, when the uri is null or empty.
     */
    final int imageForEmptyUri;
    /**
     * Shown when loading yields no bitmap, for example after an HTTP error or an undecodable file.
     */
    final int imageOnFail;
    /**
     * Turns on both the lookup and the filling of the memory cache in displayImage.
     */
    final boolean cacheInMemory;
    /**
     * When on and a disc cache is configured, remote images are saved to disc before being
     * decoded.
     */
    final boolean cacheOnDisc;
    /**
     * Only IN_SAMPLE_POWER_OF_2 makes the loader shrink the image to the view's size; any other
     * value decodes at full size.
     */
    final ImageScaleTypeKIT imageScaleType;
    /**
     * Passed to BitmapFactory as the preferred pixel format.
     */
    final Bitmap.Config bitmapConfig;
    /**
     * Puts the finished bitmap into the view, on the main thread.
     */
    final BitmapDisplayerKIT displayer;

    private DisplayImageOptionsKIT(Builder builder) {
        imageOnLoading = builder.imageOnLoading;
        imageForEmptyUri = builder.imageForEmptyUri;
        imageOnFail = builder.imageOnFail;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisc = builder.cacheOnDisc;
        imageScaleType = builder.imageScaleType;
        bitmapConfig = builder.bitmapConfig;
        displayer = builder.displayer;
    }

    public static class Builder {
        private int imageOnLoading;
        private int imageForEmptyUri;
        private int imageOnFail;
        private boolean cacheInMemory;
        private boolean cacheOnDisc;
        /**
         * With the defaults, both caches are off, placeholders clear the view, decoding is scaled
         * to the view with ARGB_8888 pixels, and SimpleBitmapDisplayerKIT shows the result.
         */
        private ImageScaleTypeKIT imageScaleType = ImageScaleTypeKIT.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private BitmapDisplayerKIT displayer = new SimpleBitmapDisplayerKIT();

        public Builder showImageOnLoading(int imageRes) {
            imageOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageOnFail = imageRes;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisc(boolean cacheOnDisc) {
            this.cacheOnDisc = cacheOnDisc;
            return this;
        }

        public Builder imageScaleType(ImageScaleTypeKIT imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder displayer(BitmapDisplayerKIT displayer) {
            this.displayer = displayer;
            return this;
        }

        public DisplayImageOptionsKIT build() {
            return new DisplayImageOptionsKIT(this);
        }
    }
}
