package com.welsatix.utils;

/** A drawing colour: red, green, blue and alpha, each from 0 to 1. */
public class MTColor {
    public float r;
    public float g;
    public float b;
    public float a;

    /** The colour as the shaders take it: {r, g, b, a}. */
    public float[] toFloatArray() {
        return new float[] {r, g, b, a};
    }
}
