package com.bribenor;

/**
 * Stand-in for the GL filter render (a numbered effect drawn over its sources): there is no GL
 * device in this host, so it keeps its filter type, viewport and fade percentage and draws nothing.
 */
public class BaseFilterBaseRender extends BaseRender {
    private final int mFilterType;
    private int mPercentage = 100;

    public BaseFilterBaseRender(int filterType) {
        mFilterType = filterType;
    }

    /** How much of the effect shows, 0 to 100. */
    public void setPercentage(int percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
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
