/*
 * Interpolates two float arrays element by element for Android property animation, returning an
 * array as long as the start array; endValue must be at least that long.
 */
package com.bralefen.animation.core;

import android.animation.TypeEvaluator;

public class FloatArrayEvaluator implements TypeEvaluator<float[]> {

    private float[] cache;

    @Override
    public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
        float[] values = cache;
        if (values == null) {
            values = new float[startValue.length];
        }
        for (int i = 0; i < values.length; i++) {
            float start = startValue[i];
            float end = endValue[i];
            // Linear blend: start 2, end 10, fraction 0.25 gives 2 + 8 × 0.25 = 4.
            values[i] = start + (end - start) * fraction;
        }
        return values;
    }
}
