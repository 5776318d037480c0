package com.bribenor.BaseFilter;

/**
 * Stand-in for the GL Gaussian blur (a pre-pass, then the blur passes): there is no GL device in
 * this host, so it keeps its blur size and passes and chains the pre-pass before a plain filter.
 */
public class GPUImageGaussianBlurFilter extends BaseFilterGroup {
    private final float mBlurSize;
    private final int mPasses;

    public GPUImageGaussianBlurFilter(float blurSize, int passes, BaseFilter preFilter) {
        mBlurSize = blurSize;
        mPasses = passes;
        addBaseFilter(preFilter);
        addBaseFilter(new BaseFilter());
    }
}
