package com.welsatix.math;

/** Small math of the face tracking: a value clamped to a range, and a value's place within a range. */
public class MTMathUtils {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Where value lies between from and to, as 0 at from and 1 at to (not clamped); 0 for an empty range. */
    public static float remap(float value, float from, float to) {
        return to == from ? 0f : (value - from) / (to - from);
    }
}
