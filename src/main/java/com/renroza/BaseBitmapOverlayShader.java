package com.renroza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays bitmaps over each other on an output of a given size, in the order they are added (later
 * ones on top). Each bitmap is placed by its left/top offset and its width/height, all as
 * fractions of the output (0, 0, 1, 1 fills it). Drawn with the platform's Canvas.
 */
public class BaseBitmapOverlayShader {

    private static class Layer {
        Bitmap bitmap;
        boolean flip;
        float x;
        float y;
        float scaleX;
        float scaleY;
    }

    private final List<Layer> layers = new ArrayList<>();
    private int width;
    private int height;

    public void init(int outWidth, int outHeight) {
        width = outWidth;
        height = outHeight;
        layers.clear();
    }

    /** flip: drawn upside down. */
    public void addBitmap(Bitmap bitmap, boolean flip, float x, float y, float scaleX, float scaleY) {
        Layer layer = new Layer();
        layer.bitmap = bitmap;
        layer.flip = flip;
        layer.x = x;
        layer.y = y;
        layer.scaleX = scaleX;
        layer.scaleY = scaleY;
        layers.add(layer);
    }

    /** The output with every layer drawn, or null without a size. */
    public Bitmap drawOverlay() {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (Layer layer : layers) {
            if (layer.bitmap == null || layer.bitmap.isRecycled()) {
                continue;
            }
            float w = layer.scaleX * width;
            float h = layer.scaleY * height;
            Matrix matrix = new Matrix();
            matrix.postScale(w / layer.bitmap.getWidth(), (layer.flip ? -h : h) / layer.bitmap.getHeight());
            matrix.postTranslate(layer.x * width, layer.y * height + (layer.flip ? h : 0));
            canvas.drawBitmap(layer.bitmap, matrix, paint);
        }
        return out;
    }

    public void release() {
        layers.clear();
    }
}
