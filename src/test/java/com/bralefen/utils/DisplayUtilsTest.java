/*
 * Checks DisplayUtils on a 360x640 dp screen at xxhdpi, where the density is 3: 10 dp gives 30 px,
 * 15 px gives 5 dp, and the width is 360 × 3 = 1080 px. isWideScreen is true for 1080x2340 but
 * false for 1080x1920.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.env.AppEnvLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DisplayUtilsTest {

    @Test
    public void dpBecomePixelsByTheScreenDensity() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "8.1.9.1029", 8191029, "kuaiya", "wuye");
        assertEquals(30, DisplayUtils.dip2px(10f));
        assertEquals(5, DisplayUtils.px2dp(15));
        DisplayUtils.refreshScreenSize();
        assertEquals(1080, DisplayUtils.getScreenWidth());
        assertFalse(DisplayUtils.isWideScreen(1080, 1920));
        assertTrue(DisplayUtils.isWideScreen(1080, 2340));
    }
}
