package com.qihoo.qchat.thumbnails;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LubanCompressEngineTest {

    @Test
    public void sampleKeepsTheShortSideAtLeast1080() {
        assertEquals(1, LubanCompressEngine.sampleSize(1080, 1920));
        assertEquals(1, LubanCompressEngine.sampleSize(2000, 1500));
        assertEquals(2, LubanCompressEngine.sampleSize(4000, 3000));
        assertEquals(4, LubanCompressEngine.sampleSize(5000, 5000));
        assertEquals(1, LubanCompressEngine.sampleSize(300, 200));
    }
}
