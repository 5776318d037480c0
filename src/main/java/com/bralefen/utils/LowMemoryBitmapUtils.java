package com.bralefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decoding that keeps memory low: sampled down and with 2 bytes a pixel. */
public class LowMemoryBitmapUtils {

    public static Bitmap decodeFile(String path, int sampleSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }
}
