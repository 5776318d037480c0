/*
 * Keeps a fixed corner and a size that setSize may change.
 */
package com.welsatix.utils;

/** A region in pixels: its left-top corner and size. */
public class MTArea {
    private final int mX;
    private final int mY;
    private int mWidth;
    private int mHeight;

    public MTArea(int x, int y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Each call builds a new MTSize, so changing it does not alter this area.
     */
    public MTSize getSize() {
        return new MTSize(mWidth, mHeight);
    }
}
