/*
 * Bitmap helpers that capture a view, shrink it to a background's width, draw it onto that
 * background and write the result to a file. The activity calls them in that order, and a null
 * input makes each of them return null, or false for saveBitmap. drawOnBackground recycles its
 * background and saveBitmap recycles the bitmap it saves, so callers must not reuse either.
 */
package com.bralefen.main.oneshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OneShareHelp {
    public static Bitmap drawOnBackground(Bitmap bitmap, Bitmap content) {
        if (bitmap == null || content == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int contentWidth = content.getWidth();
        int contentHeight = content.getHeight();
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The content is centred across the width with its top one ninth down. For example, a
        // 1080x1920 background and content 900 wide give x = 90 and y = 213.
        canvas.drawBitmap(content, (bitmapWidth - contentWidth) / 2, bitmapHeight / 9, null);

        canvas.save();
        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return result;
    }

    public static Bitmap getViewBitmap(View content) {
        Bitmap bitmap = null;

        if (content != null) {
            // Turning the cache off and then on drops any old cache, so the capture shows the
            // view's current state.
            if (content.isDrawingCacheEnabled()) {
                content.setDrawingCacheEnabled(false);
            }
            content.setDrawingCacheEnabled(true);
            bitmap = content.getDrawingCache();
        }

        return bitmap;
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, Bitmap content) {
        if (bitmap == null || content == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth() * 1000;
        int contentWidth = content.getWidth();

        float scale = 1.0f;
        // This test compares the unscaled width, so scaling happens only when the content is wider
        // than the background. Otherwise the scale stays 1.
        if (bitmap.getWidth() < contentWidth) {
            // The width is multiplied by 1000 before the integer division to keep three decimals.
            // For example, a background 1080 wide and content 1200 wide give 1080000 / 1200 = 900,
            // and 900 × 0.001 = 0.9.
            scale = (float) (bitmapWidth / contentWidth * 0.001);
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The same factor is used on both axes, so the aspect ratio is kept.
        content = Bitmap.createBitmap(content, 0, 0, content.getWidth(), content.getHeight(), matrix, true);
        return content;
    }

    public static boolean saveBitmap(Bitmap bm, String savePath) {
        if (bm == null) {
            return false;
        }
        BufferedOutputStream bos = null;

        boolean result = false;
        try {
            File pictureFile = new File(savePath);
            bos = new BufferedOutputStream(new FileOutputStream(pictureFile));
            // PNG is lossless, so the quality value 100 has no effect. result becomes true once
            // compress runs without an IOException.
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled only when the stream was opened; if opening the file fails,
            // it is left as it is.
            if (bos != null) {
                try {
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
