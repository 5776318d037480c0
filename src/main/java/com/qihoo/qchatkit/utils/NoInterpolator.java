/*
 * Identity interpolator: returns the elapsed fraction unchanged, so animation timing stays linear.
 */
package com.qihoo.qchatkit.utils;

import android.view.animation.Interpolator;

public class NoInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
