/*
 * Decodes a raw drawable resource into a Bitmap by opening the resource stream and running a
 * density-aware decode on it. getSystemBitmapBgId opens the stream, passes it to
 * decodeResourceStream and closes it afterwards. An IOException or a failed decode returns null.
 */
package com.qihoo.qchatkit.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public class ImageAdaptive {

    private static Bitmap decodeResourceStream(Resources res, TypedValue value,
            InputStream is, Rect pad, BitmapFactory.Options opts) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
        }
        if (opts.inDensity == 0 && value != null) {
            final int density = value.density;
            if (density == TypedValue.DENSITY_DEFAULT) {
                opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            } else if (density != TypedValue.DENSITY_NONE) {
                opts.inDensity = density;
            }
        }
        // When res is given and no target density was set, inDensity is forced to match the screen
        // density, so the decode skips density scaling. For example, an xhdpi (320) image on a 480
        // dpi screen keeps its pixel size instead of growing 1.5x. The inDensity taken from value
        // above only matters when res is null.
        if (opts.inTargetDensity == 0 && res != null) {
            opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
            opts.inDensity = opts.inTargetDensity;
        }

        final Bitmap bm = BitmapFactory.decodeStream(is, pad, opts);
        return bm == null ? null : bm;
    }

    public static Bitmap getSystemBitmapBgId(Resources res, int bgId) {
        Bitmap bitmap = null;
        try {
            TypedValue value = new TypedValue();
            InputStream is = res.openRawResource(bgId, value);
            try {
                bitmap = decodeResourceStream(res, value, is, null, null);
            } finally {
                // The stream is closed whether or not decoding throws.
                is.close();
            }
        } catch (IOException ex) {
            // ignore
        }
        return bitmap;
    }
}
