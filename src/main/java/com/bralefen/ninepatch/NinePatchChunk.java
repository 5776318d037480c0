package com.bralefen.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a downloaded, uncompiled .9.png (a picture with the 1-pixel guide border: black marks on
 * the top/left edges for the parts that stretch, on the bottom/right for the content area) into a
 * drawable that stretches like a compiled nine-patch.
 */
public final class NinePatchChunk {

    private static final int NO_COLOR = 1;

    private NinePatchChunk() {
    }

    /** A stretching drawable for a picture with a guide border, else the plain picture. */
    public static Drawable createDrawable(Context context, Bitmap bitmap, String srcName) {
        NinePatchDrawable drawable = createNinePatchDrawable(context, bitmap, srcName);
        if (drawable != null) {
            return drawable;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A stretching drawable, or null when the picture has no guide border. */
    public static NinePatchDrawable createNinePatchDrawable(Context context, Bitmap bitmap, String srcName) {
        if (bitmap == null || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        List<Integer> xDivs = marks(bitmap, true, 0, 1, w - 1);
        List<Integer> yDivs = marks(bitmap, false, 0, 1, h - 1);
        if (xDivs.isEmpty() || yDivs.isEmpty()) {
            return null;
        }
        Rect padding = new Rect();
        List<Integer> xPad = marks(bitmap, true, h - 1, 1, w - 1);
        List<Integer> yPad = marks(bitmap, false, w - 1, 1, h - 1);
        if (xPad.size() >= 2) {
            padding.left = xPad.get(0);
            padding.right = (w - 2) - xPad.get(xPad.size() - 1);
        }
        if (yPad.size() >= 2) {
            padding.top = yPad.get(0);
            padding.bottom = (h - 2) - yPad.get(yPad.size() - 1);
        }
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        byte[] chunk = chunk(xDivs, yDivs, padding);
        return new NinePatchDrawable(context.getResources(), content, chunk, padding, srcName);
    }

    /**
     * The start/end offsets (in the picture without its border) of the black runs along one edge:
     * a row (horizontal, at y = line) or a column (at x = line), over [from, to).
     */
    static List<Integer> marks(Bitmap bitmap, boolean horizontal, int line, int from, int to) {
        List<Integer> divs = new ArrayList<>();
        boolean inside = false;
        for (int i = from; i < to; i++) {
            int c = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            boolean black = Color.alpha(c) == 255 && Color.red(c) == 0 && Color.green(c) == 0 && Color.blue(c) == 0;
            if (black != inside) {
                divs.add(i - 1);
                inside = black;
            }
        }
        if (inside) {
            divs.add(to - 1);
        }
        return divs;
    }

    /** The nine-patch chunk (the serialized form that compiled .9.png files carry). */
    static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buf = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        buf.put((byte) 1);
        buf.put((byte) xDivs.size());
        buf.put((byte) yDivs.size());
        buf.put((byte) colors);
        buf.putInt(0);
        buf.putInt(0);
        buf.putInt(padding.left);
        buf.putInt(padding.right);
        buf.putInt(padding.top);
        buf.putInt(padding.bottom);
        buf.putInt(0);
        for (int x : xDivs) {
            buf.putInt(x);
        }
        for (int y : yDivs) {
            buf.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buf.putInt(NO_COLOR);
        }
        return buf.array();
    }
}
