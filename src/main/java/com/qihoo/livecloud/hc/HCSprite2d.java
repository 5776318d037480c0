package com.qihoo.livecloud.hc;

/**
 * A drawable placed on the preview (an effect frame), drawn with the texture program.
 */
public class HCSprite2d {
    private final HCDrawable2d mDrawable;

    public HCSprite2d(HCDrawable2d drawable) {
        mDrawable = drawable;
    }
}
