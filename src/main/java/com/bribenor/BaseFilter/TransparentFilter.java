/*
 * Draws a texture with every channel, alpha included, multiplied by one factor, choosing the 2D or
 * the external sampler shader from the texture type. onInit looks up the alpha uniform after the
 * base locations and re-applies the stored value, because setAlpha calls made before the program
 * exists are dropped by setFloat's -1 check.
 */
package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/** Draws the texture with its alpha scaled by a factor (1 opaque as given, 0 invisible). */
public class TransparentFilter extends BaseFilter {
    /**
     * Scaling the whole colour gives premultiplied output: an alpha of 0.5 turns (1, 0, 0, 1) into
     * (0.5, 0, 0, 0.5), which suits BLEND_SRC_ONE.
     */
    private static final String ALPHA_FRAGMENT_SHADER_2D =
            "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform lowp float alpha;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * alpha;\n" +
                    "}";

    private static final String ALPHA_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "uniform lowp float alpha;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * alpha;\n" +
                    "}";

    private int mAlphaLocation = -1;
    private float mAlpha = 1.0f;

    public TransparentFilter(BaseGLUtils.TextureType textureType) {
        setShaderString(textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES
                ? ALPHA_FRAGMENT_SHADER_OES : ALPHA_FRAGMENT_SHADER_2D);
    }

    @Override
    public void onInit() {
        super.onInit();
        mAlphaLocation = getLocationOfUniform("alpha");
        setAlpha(mAlpha);
    }

    /** Clamped to [0, 1]; kept until the program exists. */
    public void setAlpha(float alpha) {
        // For example 1.7 becomes 1 and -0.2 becomes 0; the clamped value is stored even while the
        // location is still -1.
        mAlpha = Math.max(0f, Math.min(1f, alpha));
        setFloat(mAlphaLocation, mAlpha);
    }
}
