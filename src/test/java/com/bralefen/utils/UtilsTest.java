package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(Utils.compareVersion("8.1.10", "8.1.9.1029") > 0);
        assertEquals(0, Utils.compareVersion("8.1", "8.1.0.0"));
        assertTrue(Utils.isVersionAtLeast("8.1.9.1029", "8.1.9.1029"));
        assertFalse(Utils.checkVersion("7.5.5.1075", "8.1.9.1029"));
        assertTrue(Utils.compareVersion("", "1.0") < 0);
    }
}
