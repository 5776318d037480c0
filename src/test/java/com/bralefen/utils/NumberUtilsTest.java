package com.bralefen.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void countsFromTenThousandOnGetTheChineseUnit() {
        assertEquals("9999", NumberUtils.formatCount(9999));
        assertEquals("1万", NumberUtils.formatCount(10000));
        assertEquals("1.2万", NumberUtils.formatCount(12999));
        assertEquals("1.2亿", NumberUtils.formatNumber(123456789L));
        // counts sent as text are formatted too; text that is no number stays
        assertEquals("3.4万", NumberUtils.formatAmount("34000"));
        assertEquals("--", NumberUtils.formatAmount("--"));
    }

    @Test
    public void badNumbersGiveTheFallback() {
        assertEquals(0, NumberUtils.parseInt("12a", 0));
        assertEquals(-1L, NumberUtils.r(null, -1L));
        assertEquals(1.0f, NumberUtils.parseFloat("", 1.0f), 0f);
        assertEquals(42L, NumberUtils.parseLong(" 42 ", 0));
    }
}
