package com.bralefen.video_render;

/** How a widget's picture fills its layout rect on a screen. */
public enum DisplayMode {
    /** Stretched to the rect. */
    FULL,
    /** Scaled to cover the rect, the overflow cut off. */
    CLIP,
    /** Scaled to fit inside the rect, with bars. */
    FIT
}
