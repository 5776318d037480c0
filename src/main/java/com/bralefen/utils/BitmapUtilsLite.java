/*
 * Static bitmap helpers built on BitmapFactory, ExifInterface, Canvas and Bitmap.compress. Most
 * public methods are aliases that lead to a few working routines: decodeFile for plain decoding,
 * readBitmapBounds for sizes and the five-argument saveBitmap for every write. Where a bitmap
 * argument is checked with isValid, a null or recycled one gives back the argument, null, 0 or
 * false instead of an exception. The four public size fields are mutable statics for other
 * classes; no method here reads or writes them.
 */
package com.bralefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmap helpers: checks, decoding, view snapshots, scaling and saving to files. */
public class BitmapUtilsLite {

    /**
     * Tag of the warning logged when a save fails.
     */
    private static final String TAG = "BitmapUtilsLite";

    /** Size of the last shaped share image, set by BitmapShaderUtils. */
    public static int sWidth;
    public static int sHeight;
    /** Size of the last screen capture. */
    public static int captureWidth;
    public static int captureHeight;

    /** Width and height of an image file, read without decoding it. */
    public static class BitmapWH {
        public int width;
        public int height;
    }

    // ---- checks ----
    public static boolean isValid(Bitmap bitmap) {
        // A recycled bitmap has no pixel data left, so the helpers treat it like null.
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean isBitmapAvailable(Bitmap bitmap) {
        return isValid(bitmap);
    }

    public static void recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }

    public static int getBitmapSizeBytes(Bitmap bitmap) {
        // 0 for a null or recycled bitmap; otherwise the memory held for its pixels, which can be
        // more than width × height × bytes per pixel when the bitmap reuses a larger buffer.
        return isValid(bitmap) ? bitmap.getAllocationByteCount() : 0;
    }

    // ---- decoding ----
    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap decodeFile(String path) {
        // A null path gives null without calling the decoder; a missing or non-image file also
        // gives null from BitmapFactory.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeFilePath(String path) {
        return decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /** Decodes at 1/sampleSize of the size in each direction. */
    public static Bitmap loadBitmap(String path, int sampleSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Zero or negative values become 1, which is full size; 4 turns a 4000×3000 file into
        // about 1000×750. The decoder may round other values down to a power of two.
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeFile(path, options);
    }

    public static BitmapWH readBitmapBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated and the decode call returns
        // null; the size arrives in outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        BitmapWH wh = new BitmapWH();
        // The decoder leaves -1 here when the file cannot be read, so the clamp reports an
        // unreadable file as 0×0.
        wh.width = Math.max(0, options.outWidth);
        wh.height = Math.max(0, options.outHeight);
        return wh;
    }

    public static BitmapWH getBitmapWH(String path) {
        return readBitmapBounds(path);
    }

    public static Point getImageSize(String path) {
        BitmapWH wh = readBitmapBounds(path);
        return new Point(wh.width, wh.height);
    }

    /** The clockwise rotation (0, 90, 180, 270) the photo's EXIF asks for. */
    public static int readExifRotationFromPath(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; mirrored or transposed orientations,
            // a missing tag and unknown values all give 0.
            switch (orientation) {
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
            // A file whose EXIF cannot be read counts as upright.
            return 0;
        }
    }

    /** The photo turned upright by its EXIF rotation. */
    public static Bitmap loadRotatedBitmap(String path) {
        Bitmap bitmap = decodeFile(path);
        // The file is opened twice, once for the pixels and once for the EXIF tag.
        int degrees = readExifRotationFromPath(path);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself, which must then stay alive; otherwise the
        // unrotated original is freed, since only the rotated bitmap is returned. A 4000×3000
        // photo tagged 90 comes back 3000×4000.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    // ---- views ----
    /** The view's drawing cache, copied; null when the view has no cache (e.g. zero size). */
    public static Bitmap getViewBitmap(View view) {
        if (view == null) {
            return null;
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        // The cache bitmap belongs to the view and is freed by destroyDrawingCache below, so a
        // separate copy is what gets returned.
        Bitmap copy = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return copy;
    }

    /** Draws the view into a new bitmap of its size; null for a view of zero size. */
    public static Bitmap drawViewBitmap(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that is not laid out yet
        // gives null instead of an exception.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The background with the header at the top, the content below it and the footer at the
     * bottom; null without a background.
     */
    public static Bitmap mergeBitmaps(Bitmap background, Bitmap content, Bitmap header, Bitmap footer) {
        if (!isValid(background)) {
            return null;
        }
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The content starts just under the header, or at the top when there is no header.
        int top = 0;
        if (isValid(header)) {
            canvas.drawBitmap(header, 0, 0, null);
            top = header.getHeight();
        }
        if (isValid(content)) {
            canvas.drawBitmap(content, 0, top, null);
        }
        if (isValid(footer)) {
            // The footer is drawn last, so it covers the content where they overlap. No part is
            // scaled: each is drawn at x = 0 at its own size, and whatever falls outside the
            // background is cut off.
            canvas.drawBitmap(footer, 0, result.getHeight() - footer.getHeight(), null);
        }
        return result;
    }

    // ---- scaling ----
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (!isValid(bitmap) || width <= 0 || height <= 0) {
            // Invalid bitmaps and non-positive sizes give back the argument itself, not a copy.
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales to the height, keeping the aspect ratio. */
    public static Bitmap scaleByHeight(Bitmap bitmap, int height) {
        if (!isValid(bitmap) || height <= 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        // Width follows the height ratio: 200×100 scaled to height 50 gives width 100. A 1×1000
        // bitmap scaled to height 100 would round to width 0, so it is held at 1, the smallest
        // size createScaledBitmap accepts.
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // ---- saving ----
    /** Writes the bitmap to file; recycles it afterwards when asked. True when written. */
    public static boolean saveBitmap(Bitmap bitmap, File file, int quality, boolean recycle, Bitmap.CompressFormat format) {
        if (!isValid(bitmap) || file == null) {
            return false;
        }
        // Missing folders are made first; the mkdirs result is not checked, and if the folder
        // cannot be made, opening the stream throws FileNotFoundException, an IOException, which
        // ends in false.
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false when it cannot encode or write; try-with-resources closes the
            // stream either way.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LivingLog.logWarning(TAG, "save " + file + ": " + e.getMessage());
            return false;
        } finally {
            // Recycling runs in finally, so a bitmap passed with recycle set is freed even when
            // the save fails and must not be used afterwards.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
        // The overloads below all call the five-argument saveBitmap; unless they say otherwise
        // they write JPEG at quality 100 without recycling, while saveBitmapQuick and
        // compressToJpegFile use quality 90.
        return saveBitmap(bitmap, file, quality, false, format);
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        return saveBitmap(bitmap, file, quality, false, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        return saveBitmap(bitmap, file, 100, false, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return path != null && saveBitmap(bitmap, new File(path));
    }

    public static boolean saveBitmap(String path, Bitmap bitmap, boolean recycle) {
        return path != null && saveBitmap(bitmap, new File(path), 100, recycle, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmapQuick(String path, Bitmap bitmap, boolean recycle) {
        return path != null && saveBitmap(bitmap, new File(path), 90, recycle, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file, int quality, boolean recycle, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, file, quality, recycle, format);
    }

    public static boolean compressBitmapToFile(Bitmap bitmap, File file, int quality, boolean recycle, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, file, quality, recycle, format);
    }

    public static boolean compressToJpegFile(Bitmap bitmap, File file) {
        return saveBitmap(bitmap, file, 90, false, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveAndRecycle(Bitmap bitmap, File file) {
        return saveBitmap(bitmap, file, 100, true, Bitmap.CompressFormat.JPEG);
    }
}
