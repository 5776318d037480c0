package jp.wasabeef.fresco.processors.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurTest {

    /** 40 x 8, black on the left half and white on the right: a sharp edge between x = 19 and x = 20. */
    private static Bitmap halfBlackHalfWhite() {
        Bitmap bitmap = Bitmap.createBitmap(40, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 40; x++) {
                bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static void assertEdgeSoftened(Bitmap blurred) {
        int nearEdge = Color.red(blurred.getPixel(19, 4));
        int acrossEdge = Color.red(blurred.getPixel(20, 4));
        assertTrue("left of the edge turns grey: " + nearEdge, nearEdge > 40 && nearEdge < 215);
        assertTrue("right of the edge turns grey: " + acrossEdge, acrossEdge > 40 && acrossEdge < 215);
        assertTrue(nearEdge < acrossEdge);
        // far from the edge the colours stay, and nothing turns transparent
        assertEquals(Color.BLACK, blurred.getPixel(0, 4));
        assertEquals(Color.WHITE, blurred.getPixel(39, 4));
        assertEquals(255, Color.alpha(blurred.getPixel(20, 4)));
    }

    @Test
    public void fastBlurSoftensTheEdgeOfACopyAndLeavesTheInput() {
        Bitmap sharp = halfBlackHalfWhite();
        Bitmap blurred = FastBlur.blur(sharp, 5, false);
        assertNotSame(sharp, blurred);
        assertEdgeSoftened(blurred);
        assertEquals(Color.BLACK, sharp.getPixel(19, 4));
        assertEquals(Color.WHITE, sharp.getPixel(20, 4));
    }

    @Test
    public void renderScriptBlurWorksInPlace() {
        Bitmap bitmap = halfBlackHalfWhite();
        Bitmap result = RSBlur.blur(RuntimeEnvironment.getApplication(), bitmap, 5);
        assertSame(bitmap, result);
        assertEdgeSoftened(bitmap);
    }
}
