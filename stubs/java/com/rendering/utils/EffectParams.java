// Stand-in for the beauty renderer's parameter set (com.rendering, a GL renderer not in this
// build): it keeps the makeup mode that the camera views set; no renderer reads it here.
package com.rendering.utils;

public class EffectParams {
    private int mMakeupMode;

    public void set_makeup_mode(int mode) {
        mMakeupMode = mode;
    }
}
