package com.bribenor;

/**
 * Stand-in for the GL blend render (the camera picture blended with light images by a touch-driven
 * spot): there is no GL device in this host, so it keeps its blend mode and the spot that the
 * touches move, and draws nothing.
 */
public class BlendBaseRender extends BaseRender {
    private final int mBlendMode;
    private boolean mActing;
    private float mActionX;
    private float mActionY;
    private float mActionRadius;

    public BlendBaseRender(int blendMode) {
        mBlendMode = blendMode;
    }

    /** A touch put the spot down at x, y. */
    public void blendActionStart(float x, float y) {
        mActing = true;
        mActionX = x;
        mActionY = y;
    }

    /** The touch moved the spot to x, y with the given radius. */
    public void blendActionMove(float x, float y, float radius) {
        if (!mActing) {
            return;
        }
        mActionX = x;
        mActionY = y;
        mActionRadius = radius;
    }

    /** The touch lifted: the spot goes. */
    public void blendActionStop() {
        mActing = false;
    }

    @Override
    protected boolean isGLResourceInited() {
        return true;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        return 0;
    }

    @Override
    protected void onDrawTargetSurface(long timeStamp) {
    }

    @Override
    protected void onInitGLResource() {
    }

    @Override
    protected void onReleaseGLResource() {
    }

    @Override
    protected void preDrawTargetSurface(long timeStamp) {
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface surface) {
    }
}
