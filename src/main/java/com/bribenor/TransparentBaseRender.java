/*
 * Draws a source through a TransparentFilter built for that source's texture type, and lets the
 * render's work thread change the filter's alpha.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.TransparentFilter;

public class TransparentBaseRender extends SquareTexturesBaseRender {

    private static final String TAG = "BaseRender.TransparentBaseRender";

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] source) {
        if (source == null
                || source.length < 1
                || source[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }

        // The source's texture type selects the filter; extra sources pass the check.
        mBaseFilterGroup.addBaseFilter(new TransparentFilter(source[0].getTextureType()));
        return super.onConfigGLResource(source);
    }

    public int setAlpha(float alpha) {
        // Calls from any thread other than the work thread return -1 and leave the alpha
        // unchanged.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setAlpha() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ((TransparentFilter) mBaseFilterGroup.getMainBaseFilter()).setAlpha(alpha);
        return 0;
    }

}
