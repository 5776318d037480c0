package com.bralefen.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bralefen.env.AppEnvLite;

/** Bitmap helpers of the share, sticker and chat background screens. */
public class BitmapUtils {

    /** Longest side of a bitmap handed to the share SDKs. */
    private static final int SHARE_MAX_SIDE = 1080;

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return BitmapUtilsLite.saveBitmap(bitmap, path);
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        return BitmapUtilsLite.saveBitmap(bitmap, path);
    }

    public static Bitmap decodeFile(String path) {
        return BitmapUtilsLite.decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapUtilsLite.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapUtilsLite.decodeFile(path);
    }

    public static Drawable loadDrawableFromPath(String path) {
        Bitmap bitmap = BitmapUtilsLite.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(AppEnvLite.getContext().getResources(), bitmap);
    }

    /** Scales the bitmap down so its longer side is at most 1080 px. */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (!BitmapUtilsLite.isValid(bitmap)) {
            return bitmap;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= SHARE_MAX_SIDE) {
            return bitmap;
        }
        float scale = SHARE_MAX_SIDE / (float) longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Saves the capture with the QR code in its lower right corner (a quarter of the width).
     * Without keepAspect the QR code is stretched to the same width and height.
     */
    public static boolean saveCombinedBitmap(String path, Bitmap capture, Bitmap qrCode, boolean keepAspect) {
        if (!BitmapUtilsLite.isValid(capture)) {
            return false;
        }
        Bitmap result = capture.copy(Bitmap.Config.ARGB_8888, true);
        if (BitmapUtilsLite.isValid(qrCode)) {
            int w = result.getWidth() / 4;
            int h = keepAspect ? Math.round(w * qrCode.getHeight() / (float) qrCode.getWidth()) : w;
            Bitmap qr = Bitmap.createScaledBitmap(qrCode, w, h, true);
            int margin = result.getWidth() / 40;
            new Canvas(result).drawBitmap(qr, result.getWidth() - w - margin, result.getHeight() - h - margin, null);
        }
        return BitmapUtilsLite.saveBitmap(result, path);
    }
}
