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

    /** Takes the other size's width and height; a null size leaves this one as it is. */
    public void set(MTSize other) {
        if (other != null) {
            mWidth = other.mWidth;
            mHeight = other.mHeight;
        }
    }
}
