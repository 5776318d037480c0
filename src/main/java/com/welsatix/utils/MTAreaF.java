package com.welsatix.utils;

/** A region in relative units (0..1 of the whole); the full area is 0,0,1,1. */
public class MTAreaF {
    private float mX;
    private float mY;
    private float mWidth = 1f;
    private float mHeight = 1f;

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public boolean isFullArea() {
        return mX == 0f && mY == 0f && mWidth == 1f && mHeight == 1f;
    }
}
