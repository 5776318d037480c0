/*
 * Blurs a bitmap by copying its pixels into an ARGB int array, running three passes that each blur
 * along rows and then along columns with a running window sum, and writing the result into a new
 * ARGB_8888 bitmap. The source bitmap is only read.
 */
package com.engine.stackblur;

import android.graphics.Bitmap;

/** Blurs a bitmap (covers, backgrounds); three box-blur passes come close to a Gaussian blur. */
public class StackBlurManager {

    private final Bitmap mImage;

    public StackBlurManager(Bitmap image) {
        mImage = image;
    }

    /** A blurred copy of the image; radius in pixels, 0 or less gives an unblurred copy. */
    public Bitmap process(int radius) {
        int w = mImage.getWidth();
        int h = mImage.getHeight();
        int[] pixels = new int[w * h];
        mImage.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            // Three passes of radius r spread about as far as one pass of radius 3r, so radius 10
            // gives r 3; radii 1 and 2 give 0 and are raised to 1.
            int r = Math.max(1, radius / 3);
            int[] tmp = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, tmp, w, h, r, true);
                // The second call writes back into pixels, so each pass starts from the previous
                // pass's output and the final result ends in pixels.
                boxBlur(tmp, pixels, w, h, r, false);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each pixel with r neighbours on both sides along rows (or columns). */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            // The first window covers indices 0 to r, clipped to the line, so count starts at
            // min(r + 1, len).
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int p = src[index(line, i, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < len; i++) {
                dst[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                // Sliding the window drops index i - r and adds index i + r + 1 only when inside
                // the line; with len 5 and r 1, pixel 0 averages 2 samples and pixel 2 averages 3.
                int out = i - r;
                int in = i + r + 1;
                if (out >= 0) {
                    int p = src[index(line, out, w, horizontal)];
                    a -= p >>> 24; red -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (in < len) {
                    int p = src[index(line, in, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
