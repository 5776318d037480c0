/*
 * Blurs a 40x10 bitmap, black on the left half and white on the right, with radius 6. It checks
 * that the column next to the edge turns grey while columns far from the edge keep their colour.
 */
package com.engine.stackblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackBlurManagerTest {

    @Test
    public void blurSoftensAHardEdgeAndKeepsFlatAreas() {
        Bitmap src = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                src.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap out = new StackBlurManager(src).process(6);
        int atEdge = Color.red(out.getPixel(19, 5));
        assertTrue(atEdge > 0 && atEdge < 255);
        // The edge lies between columns 19 and 20; columns 2 and 37 are 17 pixels from it, well
        // past radius 6, so they stay at 0 and 255.
        assertEquals(0, Color.red(out.getPixel(2, 5)));
        assertEquals(255, Color.red(out.getPixel(37, 5)));
    }
}
