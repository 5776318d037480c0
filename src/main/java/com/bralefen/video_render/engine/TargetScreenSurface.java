package com.bralefen.video_render.engine;

import android.graphics.Rect;
import android.view.Surface;

import com.bribenor.BaseSurface;

/**
 * A screen the render engine draws widgets on: the window surface of a view, its size and the
 * viewport in it that the widgets are laid out in.
 */
public class TargetScreenSurface extends TargetBaseSurface {
    private final String mName;
    private volatile int mWidth;
    private volatile int mHeight;
    private final Rect mViewport = new Rect();
    private volatile Surface mSurface;
    private volatile BaseSurface mBaseSurface;

    public TargetScreenSurface(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Sets the size; the viewport follows when it covered the whole old size. */
    public synchronized void setSize(int width, int height) {
        boolean full = mViewport.isEmpty() || (mViewport.left == 0 && mViewport.top == 0
                && mViewport.right == mWidth && mViewport.bottom == mHeight);
        mWidth = width;
        mHeight = height;
        if (full) {
            mViewport.set(0, 0, width, height);
        }
    }

    public synchronized void setViewport(Rect viewport) {
        mViewport.set(viewport);
    }

    /** The part of the screen widgets are laid out in. */
    public synchronized Rect getViewport() {
        return new Rect(mViewport);
    }

    /** The whole screen. */
    public Rect getScreenRect() {
        return new Rect(0, 0, mWidth, mHeight);
    }

    /** The screen a widget's render state applies to (this screen). */
    public TargetScreenSurface getRenderTarget() {
        return this;
    }

    /** The part of the screen a widget renders in (the viewport). */
    public Rect getRenderRect() {
        return getViewport();
    }

    public Rect getViewRect() {
        return getScreenRect();
    }

    public Rect getRect() {
        return getScreenRect();
    }

    /** The window surface drawn to, null while the view has none. */
    public Surface getSurface() {
        return mSurface;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /** The GL surface of this screen, once the engine made one. */
    public BaseSurface getBaseSurface() {
        return mBaseSurface;
    }

    public BaseSurface getTargetSurface() {
        return mBaseSurface;
    }

    public void setBaseSurface(BaseSurface baseSurface) {
        mBaseSurface = baseSurface;
    }

    @Override
    public String toString() {
        return "TargetScreenSurface(" + mName + " " + mWidth + "x" + mHeight + ")";
    }
}
