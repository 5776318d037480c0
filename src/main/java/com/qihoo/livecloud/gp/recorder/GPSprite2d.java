package com.qihoo.livecloud.gp.recorder;

import com.qihoo.livecloud.hc.HCSprite2d;

/** The GP renderer's name for a drawable placed on the preview (HCSprite2d). */
public class GPSprite2d extends HCSprite2d {

    public GPSprite2d(GPDrawable2d drawable) {
        super(drawable);
    }
}
