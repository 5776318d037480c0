/*
 * Composites bitmaps with BaseBitmapOverlayShader. Each method inits the shader with a frame size,
 * adds layers in call order, draws once and releases the shader. The three-layer helpers stretch
 * each usable input over the full frame and leave the inputs with the caller. cropFillOverlay and
 * fitOverlayWithin720 size the frame from the foreground bitmap and derive the background's
 * placement from the two aspect ratios. Both recycle the two inputs once drawing succeeds.
 */
package com.bralefen.utils;

import android.graphics.Bitmap;

import com.renroza.BaseBitmapOverlayShader;

public class BitmapShaderUtils {


    /**
     * Null or recycled inputs are skipped, so the result can hold three, two, one or no layers.
     * Each layer gets the same rectangle 0,0,1,1 on an outWidth × outHeight frame.
     */
    public static Bitmap overlayThreeBitmapsToSize(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, int outWidth, int outHeight) {
        BaseBitmapOverlayShader shader = new BaseBitmapOverlayShader();
        shader.init(outWidth,outHeight);
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            shader.addBitmap(bitmap1, false, 0, 0, 1, 1);
        }

        if (bitmap2 != null && !bitmap2.isRecycled()) {
            shader.addBitmap(bitmap2, false, 0, 0, 1, 1);
        }
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            shader.addBitmap(bitmap3, false, 0, 0, 1, 1);
        }
        Bitmap overlayBitmap = shader.drawOverlay();
        shader.release();
        return overlayBitmap;
    }

    /**
     * Same steps and arguments as overlayThreeBitmapsToSize. The inputs are not recycled, so the
     * caller still owns them.
     */
    public static Bitmap overlayThreeBitmaps(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, int outWidth, int outHeight) {
        BaseBitmapOverlayShader shader = new BaseBitmapOverlayShader();
        shader.init(outWidth,outHeight);
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            shader.addBitmap(bitmap1, false, 0, 0, 1, 1);
        }

        if (bitmap2 != null && !bitmap2.isRecycled()) {
            shader.addBitmap(bitmap2, false, 0, 0, 1, 1);
        }
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            shader.addBitmap(bitmap3, false, 0, 0, 1, 1);
        }
        Bitmap overlayBitmap = shader.drawOverlay();
        shader.release();
        return overlayBitmap;
    }

    /**
     * The frame takes the foreground's own size. On success both inputs are recycled and a new
     * bitmap is returned, so callers must not touch the inputs afterwards. On an Exception or
     * OutOfMemoryError the shader is released, null is returned and the inputs are left
     * unrecycled.
     */
    public static Bitmap cropFillOverlay(Bitmap bgroundBM, Bitmap fontBM) {
        if (bgroundBM == null || fontBM == null) {
            return null;
        }
        int newWidth = 0;
        int newHeight = 0;
        BaseBitmapOverlayShader shader = null;
        try {
            //calculate output bitmap dimensions etc.
            int orgWidth = fontBM.getWidth();
            int orgHeight = fontBM.getHeight();
            int orgBgWidth = bgroundBM.getWidth();
            int orgBgHeight = bgroundBM.getHeight();
            // Cross-multiplying compares the aspect ratios without float division: the foreground
            // is relatively wider when width × bgHeight > height × bgWidth.
            int widthHeightMultOfFront = orgWidth * orgBgHeight;
            int widthHeightMultOfBack = orgHeight * orgBgWidth;
            int xOffset = 0;
            int yOffset = 0;
            // Example: a 100x100 foreground over a 200x400 background gives 40000 > 20000, so
            // newWidth=100, newHeight=40000/200=200 and yOffset=(400-20000/100)/2=100.
            if (widthHeightMultOfFront > widthHeightMultOfBack) {
                newWidth = orgWidth;
                newHeight = widthHeightMultOfFront / orgBgWidth;
                yOffset = (orgBgHeight - widthHeightMultOfBack / orgWidth) / 2;
            } else {
                newHeight = orgHeight;
                newWidth = widthHeightMultOfBack / orgBgHeight;
                xOffset = (orgBgWidth - widthHeightMultOfFront / orgHeight) / 2;
            }
            // The computed size goes into shared static fields, so each call overwrites the last
            // caller's values.
            BitmapUtilsLite.sWidth = newWidth;
            BitmapUtilsLite.sHeight = newHeight;
            shader = new BaseBitmapOverlayShader();
            shader.init(orgWidth, orgHeight);
            if (bgroundBM != null && !bgroundBM.isRecycled()) {
                // Continuing the example, ratioX=0 and ratioY=100/400=0.25, so the background is
                // added with 0, -0.25, 1, 1.5.
                float ratioX = xOffset * 1.0f / orgBgWidth;
                float ratioY = yOffset * 1.0f / orgBgHeight;
                shader.addBitmap(bgroundBM, false, -ratioX, -ratioY, ratioX * 2 + 1, ratioY * 2 + 1);
            }

            if (fontBM != null && !fontBM.isRecycled()) {
                shader.addBitmap(fontBM, false, 0, 0, 1, 1);
            }
            Bitmap overlayImg = shader.drawOverlay();
            shader.release();
            // Clearing the reference keeps the catch blocks from releasing the shader a second
            // time if a later recycle throws.
            shader = null;
            if (bgroundBM != null) {
                bgroundBM.recycle();
            }
            if (fontBM != null) {
                fontBM.recycle();
            }
            return overlayImg;
        } catch (Exception e) {
            e.printStackTrace();
            if (shader != null) {
                shader.release();
            }
            return null;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            if (shader != null) {
                shader.release();
            }
            return null;
        }
    }

    /**
     * Works like cropFillOverlay, except that it first limits the foreground's shorter side to 720
     * pixels. The background is scaled from the origin with no centring offset, and nothing is
     * written to the BitmapUtilsLite fields.
     */
    public static Bitmap fitOverlayWithin720(Bitmap bgroundBM, Bitmap fontBM) {
        if (bgroundBM == null || fontBM == null) {
            return null;
        }
        int newWidth = 0;
        int newHeight = 0;

        int orgWidth = fontBM.getWidth();
        int orgHeight = fontBM.getHeight();

        // Examples: 1920x1080 becomes (int)(1920·720/1080)=1280 by 720. A square 1000x1000 falls
        // into the else branch and becomes 720x720. Any image whose shorter side is already 720 or
        // less keeps its size.
        if (orgWidth > orgHeight) {
            if (orgHeight > 720) {
                orgWidth = (int) (orgWidth * 720.0f / orgHeight);
                orgHeight = 720;
            }
        } else {
            if (orgWidth > 720) {
                orgHeight = (int) (orgHeight * 720.0f / orgWidth);
                orgWidth = 720;
            }
        }
        BaseBitmapOverlayShader shader = null;
        try {
            //calculate output bitmap dimensions etc.

            int orgBgWidth = bgroundBM.getWidth();
            int orgBgHeight = bgroundBM.getHeight();
            int widthHeightMultOfFront = orgWidth * orgBgHeight;
            int widthHeightMultOfBack = orgHeight * orgBgWidth;
            // Example: a 1280x720 frame over a 1000x1000 background gives 1,280,000 > 720,000, so
            // newWidth=1280 and newHeight=1,280,000/1000=1280.
            if (widthHeightMultOfFront > widthHeightMultOfBack) {
                newWidth = orgWidth;
                newHeight = widthHeightMultOfFront / orgBgWidth;
            } else {
                newHeight = orgHeight;
                newWidth = widthHeightMultOfBack / orgBgHeight;
            }
            shader = new BaseBitmapOverlayShader();
            shader.init(orgWidth, orgHeight);
            if (bgroundBM != null && !bgroundBM.isRecycled()) {
                // The scale is expressed relative to the frame: in the example 1280/1280=1 across
                // and 1280/720≈1.78 down, anchored at 0,0.
                shader.addBitmap(bgroundBM, false, 0, 0, newWidth  * 1.0f / orgWidth , newHeight * 1.0f / orgHeight);
            }

            if (fontBM != null && !fontBM.isRecycled()) {
                shader.addBitmap(fontBM, false, 0, 0, 1, 1);
            }
            Bitmap overlayImg = shader.drawOverlay();
            shader.release();
            // Cleared for the same reason as in cropFillOverlay, so a later throw does not release
            // the shader twice.
            shader = null;
            if (bgroundBM != null) {
                bgroundBM.recycle();
            }
            if (fontBM != null) {
                fontBM.recycle();
            }
            return overlayImg;
        } catch (Exception e) {
            e.printStackTrace();
            if (shader != null) {
                shader.release();
            }
            return null;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            if (shader != null) {
                shader.release();
            }
            return null;
        }
    }

}
