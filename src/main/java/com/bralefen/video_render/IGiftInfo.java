package com.bralefen.video_render;

/** A gift whose effect a render widget plays. */
public interface IGiftInfo {

    /** When, in milliseconds after the effect starts, its best moment is (for a screenshot). */
    long getScreenShottime();
}
