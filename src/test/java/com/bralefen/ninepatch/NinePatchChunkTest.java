/*
 * Checks that a picture whose one-pixel transparent border carries black guide pixels is read as a
 * nine-patch, and that a picture without such a border is not. The border is painted by hand. The
 * top and left guides are read back through marks, and the bottom and right guides are checked
 * through the drawable's padding. The plain picture must give no nine-patch drawable, while
 * createDrawable still gives a BitmapDrawable.
 */
package com.bralefen.ninepatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NinePatchChunkTest {

    @Test
    public void guideBorderGivesStretchAreasAndPaddingAPlainPictureStaysPlain() {
        // 10 x 8 picture: content 8 x 6; stretch x 3..5, y 2..4; content area x 1..7, y 1..6
        Bitmap b = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // All four edges are cleared first, so the border is transparent everywhere except where
        // the guides are painted black afterwards.
        for (int x = 0; x < 10; x++) {
            b.setPixel(x, 0, Color.TRANSPARENT);
            b.setPixel(x, 7, Color.TRANSPARENT);
        }
        for (int y = 0; y < 8; y++) {
            b.setPixel(0, y, Color.TRANSPARENT);
            b.setPixel(9, y, Color.TRANSPARENT);
        }
        for (int x = 4; x <= 5; x++) {
            b.setPixel(x, 0, Color.BLACK);
        }
        for (int y = 3; y <= 4; y++) {
            b.setPixel(0, y, Color.BLACK);
        }
        for (int x = 2; x <= 7; x++) {
            b.setPixel(x, 7, Color.BLACK);
        }
        for (int y = 2; y <= 6; y++) {
            b.setPixel(9, y, Color.BLACK);
        }
        // Top guide pixels at bitmap x 4 and 5 come back as 3 and 5: shifted left by the one-pixel
        // border, with the end one past the last pixel. The left guide at y 3..4 gives 2 and 4 the
        // same way.
        assertEquals(Arrays.asList(3, 5), NinePatchChunk.marks(b, true, 0, 1, 9));
        assertEquals(Arrays.asList(2, 4), NinePatchChunk.marks(b, false, 0, 1, 7));

        NinePatchDrawable d = NinePatchChunk.createNinePatchDrawable(RuntimeEnvironment.getApplication(), b, "bg");
        Rect padding = new Rect();
        assertTrue(d.getPadding(padding));
        // The bottom guide x 2..7 is content 1..6, so left padding is 1 and right is 8 - 7 = 1.
        // The right guide y 2..6 is content 1..5, so top is 1 and bottom is 6 - 6 = 0.
        assertEquals(new Rect(1, 1, 1, 0), padding);

        Bitmap plain = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        assertNull(NinePatchChunk.createNinePatchDrawable(RuntimeEnvironment.getApplication(), plain, "bg"));
        Drawable fallback = NinePatchChunk.createDrawable(RuntimeEnvironment.getApplication(), plain, "bg");
        assertTrue(fallback instanceof BitmapDrawable);
    }
}
