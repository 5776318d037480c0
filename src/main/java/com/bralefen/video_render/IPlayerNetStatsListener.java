package com.bralefen.video_render;

/** Network statistics of a playing stream, as the player reports them. */
public interface IPlayerNetStatsListener {
    void onPlayerNetStats(int p0, long p1, long p2, long p3, long p4, long p5, long p6, long p7, long p8, long p9);
}
