package com.utils.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SScaleProcTest {

    @Test
    public void fitShowsTheWholeImageAndStretchFillsTheView() {
        // 1000x500 image in a 500x500 view: fit scales by the wider side
        PointF fit = SScaleProc.s_sceen_img_scale(2, 1000, 500, 500, 500);
        assertEquals(2f, fit.x, 0f);
        assertEquals(2f, fit.y, 0f);
        assertEquals(new Point(500, 250), SScaleProc.s_sceen_img_size(2, 1000, 500, 500, 500));
        assertEquals(new Point(500, 500), SScaleProc.s_sceen_img_size(0, 1000, 500, 500, 500));
        assertEquals(new PointF(0, 0), SScaleProc.s_sceen_img_scale(2, 0, 500, 500, 500));
    }
}
