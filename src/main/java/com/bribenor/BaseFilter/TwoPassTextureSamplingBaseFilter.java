/*
 * Chains a first filter and a second filter one or more times, then an output filter, into one
 * filter group. Each pass's texel step is set so the first filter samples along x and the second
 * along y. These steps depend on the output size, so they are computed at init and again after
 * every resize.
 */
package com.bribenor.BaseFilter;

public abstract class TwoPassTextureSamplingBaseFilter extends BaseFilterGroup {
    private final static String TAG = "BaseFilter.TwoPassTextureSamplingBaseFilter";

    /**
     * These same two instances appear in the group once per pass, so uniforms set on them apply to
     * every pass.
     */
    protected BaseFilter mFirstBaseFilter, mSecondBaseFilter;

    public TwoPassTextureSamplingBaseFilter(String firstVertexShaderCode,
                                            String firstFragmentShaderCode,
                                            String secondVertexShaderCode,
                                            String secondFragmentShaderCode) {
        // One pass with no output filter.
        this(firstVertexShaderCode, firstFragmentShaderCode, secondVertexShaderCode, secondFragmentShaderCode, 1, null);
    }

    public TwoPassTextureSamplingBaseFilter(String firstVertexShaderCode,
                                            String firstFragmentShaderCode,
                                            String secondVertexShaderCode,
                                            String secondFragmentShaderCode,
                                            int nPassCount, BaseFilter outputFilter) {
        this(new BaseFilter(firstVertexShaderCode,
                firstFragmentShaderCode), new BaseFilter(secondVertexShaderCode,
                secondFragmentShaderCode), nPassCount, outputFilter);
    }

    public TwoPassTextureSamplingBaseFilter(BaseFilter firstBaseFilter, BaseFilter secondBaseFilter,
                                            int nPassCount, BaseFilter outputFilter) {
        mFirstBaseFilter = firstBaseFilter;
        mSecondBaseFilter = secondBaseFilter;

        // Raises 0 or a negative count to 1. A count of 3 yields first, second, first, second,
        // first, second, then the output filter.
        nPassCount = Math.max(nPassCount, 1);

        for (int i = 0; i < nPassCount; i++) {
            addBaseFilter(firstBaseFilter);
            addBaseFilter(secondBaseFilter);
        }
        addBaseFilter(outputFilter);
    }

    /**
     * Turns the ratios into texture-coordinate steps. With ratio 1 and output width 720, the first
     * filter's width offset is 1/720, about 0.00139, and its height offset is 0. The second filter
     * gets a width offset of 0 and a height offset of ratio over height.
     */
    protected void initTexelOffsets() {
        float horizontalTexelOffset = getHorizontalTexelOffsetRatio();
        int iWidthOffset = mFirstBaseFilter.getLocationOfUniform("texelWidthOffset");
        int iHeightOffset = mFirstBaseFilter.getLocationOfUniform("texelHeightOffset");
        mFirstBaseFilter.setFloat(iWidthOffset, horizontalTexelOffset / getOutputWidth());
        mFirstBaseFilter.setFloat(iHeightOffset, 0.0f);

        float verticalTexelOffset = getVerticalTexelOffsetRatio();

        iWidthOffset = mSecondBaseFilter.getLocationOfUniform("texelWidthOffset");
        iHeightOffset = mSecondBaseFilter.getLocationOfUniform("texelHeightOffset");
        mSecondBaseFilter.setFloat(iWidthOffset, 0.0f);
        mSecondBaseFilter.setFloat(iHeightOffset, verticalTexelOffset / getOutputHeight());
    }

    /**
     * Returns 1 so the step is exactly one texel. Subclasses can override it to widen or narrow
     * the horizontal step.
     */
    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    /**
     * Returns 1 for a one-texel vertical step. Subclasses can override it.
     */
    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }

    @Override
    public void onInit() {
        super.onInit();

        // Runs after the group's own initialisation, which the uniform lookups below rely on.
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int nSurfaceWidth, int nSurfaceHeight) {
        super.onOutputSizeChanged(nSurfaceWidth, nSurfaceHeight);
        // The offsets are divided by the output size, so they are recomputed once the new size is
        // stored.
        initTexelOffsets();
    }
}
