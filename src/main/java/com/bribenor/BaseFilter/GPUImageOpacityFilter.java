package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Stand-in for the GL opacity filter (draws its input at a given opacity): there is no GL device in
 * this host, so it keeps the opacity and draws as the plain filter does.
 */
public class GPUImageOpacityFilter extends BaseFilter {
    private float mOpacity = 1f;

    public GPUImageOpacityFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }
}
