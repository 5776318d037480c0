package com.bralefen.views.interpolator;

/**
 * Which end of an easing curve is eased: the start (IN), the end (OUT) or both (INOUT).
 */
public class EasingType {
    public enum Type {
        IN, OUT, INOUT
    }
}
