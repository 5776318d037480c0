package com.welsatix.utils;

/** Width and height in pixels. */
public class MTSize {
    public int mWidth;
    public int mHeight;

    public MTSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
