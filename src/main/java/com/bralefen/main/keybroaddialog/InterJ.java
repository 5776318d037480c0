package com.bralefen.main.keybroaddialog;

import android.view.animation.Interpolator;

/**
 * The curve views follow when they move with the soft keyboard: fast at first, then easing into
 * place (cubic ease-out), so the views keep pace with the keyboard as it slides.
 */
public class InterJ implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest;
    }
}
