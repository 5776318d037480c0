/*
 * Turns a source image file into a smaller, upright JPEG at the target path that was fixed at
 * construction. compress first reads only the bounds, then picks a sample size from them. It
 * decodes at that size, rotates by the EXIF angle read from the source, and writes the result.
 * Each intermediate bitmap is recycled once it is replaced or written.
 */
package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the picture that is shown and sent for a chat image: decoded at the largest power-of-two
 * sample size that keeps its short side at least 1080 px, turned upright by its EXIF orientation
 * and written as a JPEG of quality 75.
 */
class LubanCompressEngine {
    private static final int SHORT_SIDE = 1080;
    private static final int QUALITY = 75;

    private final File srcImg;
    private final File tagImg;

    LubanCompressEngine(File srcFile, File tagFile) {
        this.srcImg = srcFile;
        this.tagImg = tagFile;
    }

    /**
     * Doubles the sample while the short side still reaches 1080 at the next step, so the result
     * is always a power of two. For 4000x3000: 3000/2=1500 keeps 2, 3000/4=750 stops, giving 2.
     * Any short side under 2160 gives 1.
     */
    static int sampleSize(int width, int height) {
        int shortSide = Math.min(width, height);
        int sample = 1;
        while (shortSide / (sample * 2) >= SHORT_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Only the three rotation tags map to an angle. Every other value, including the mirrored
     * ones, and an unreadable file give 0.
     */
    private int orientation() {
        try {
            int o = new ExifInterface(srcImg.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The written file, or null when the source cannot be decoded. */
    File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass that fills outWidth and outHeight without allocating pixels.
        // Non-positive sizes mean the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int degrees = orientation();
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // For 90 or 270 degrees the new bitmap has width and height swapped. The original is
            // recycled only when a new instance was returned.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        File parent = tagImg.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An IOException from opening or closing the file goes to the caller. The finally still
        // closes the stream and recycles the bitmap when compress throws.
        FileOutputStream out = new FileOutputStream(tagImg);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return tagImg;
    }
}
