package com.qihoo.livecloud.gp.recorder;

import com.qihoo.livecloud.hc.HCDrawable2d;

/** The GP renderer's name for the live recorder's shape coordinates (HCDrawable2d). */
public class GPDrawable2d extends HCDrawable2d {

    public GPDrawable2d(Prefab shape) {
        super(shape);
    }
}
