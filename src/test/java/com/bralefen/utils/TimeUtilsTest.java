package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void durationsAndCountdowns() {
        assertEquals("01:05", TimeUtils.formatDuration(65));
        assertEquals("1:01:05", TimeUtils.formatDuration(3665, ":").substring(1));
        assertEquals("00:01:05", TimeUtils.formatCountdown(65));
        assertEquals("00:00", TimeUtils.formatDuration(-3));
    }

    @Test
    public void serverTimesInSecondsMillisOrTextReadAlike() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.formatTime(now / 1000));
        assertEquals("5分钟前", TimeUtils.formatTime(now - 5 * 60_000L));
        assertEquals("20240102", TimeUtils.formatTime("2024-01-02 10:00:00", "yyyyMMdd"));
        assertTrue(TimeUtils.isToday(now / 1000));
        assertEquals("", TimeUtils.formatTime("not a time"));
    }
}
