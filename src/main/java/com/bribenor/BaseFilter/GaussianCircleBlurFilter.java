package com.bribenor.BaseFilter;

import android.graphics.RectF;

/**
 * Stand-in for the GL blur drawn outside circles (face areas in 0..1 texture space, kept sharp):
 * there is no GL device in this host, so it keeps the areas and draws as a plain filter.
 */
public class GaussianCircleBlurFilter extends BaseFilterGroup {
    private RectF[] mFaceAreas = new RectF[0];

    public GaussianCircleBlurFilter() {
        addBaseFilter(new BaseFilter());
    }

    public void setFaceAreas(RectF[] faceAreas) {
        mFaceAreas = faceAreas == null ? new RectF[0] : faceAreas;
    }
}
