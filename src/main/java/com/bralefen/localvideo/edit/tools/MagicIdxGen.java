package com.bralefen.localvideo.edit.tools;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids ("magic indexes") that tell the video synthesis jobs of the process apart:
 * each call gives a new one, counting up from 1.
 */
public class MagicIdxGen {

    private static final AtomicInteger next = new AtomicInteger(1);

    public static int gen_magic() {
        return next.getAndIncrement();
    }
}
