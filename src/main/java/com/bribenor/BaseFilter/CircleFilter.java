/*
 * Shows the input texture only inside a circle centred on the texture and paints white outside it,
 * using a sampler2D or external OES fragment shader chosen at construction. The constructor stores
 * the ratio but writes it to heightWidthRatio only in onInit, after the uniform location is known;
 * setHeightWidthRatio can change it later.
 */
package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

public class CircleFilter extends BaseFilter {

    /**
     * y is scaled by heightWidthRatio before measuring the distance to the centre, so the 0.49
     * radius is in x texture units, and step makes a hard edge. With ratio 1, (0.5, 0.0) is 0.5
     * away and turns white, while (0.5, 0.3) is 0.2 away and keeps the texture.
     */
    protected static final String CIRCLE_FRAGMENT_SHADER_2D =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float heightWidthRatio;\n" +
            "void main() {\n" +
                "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 background = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                "    highp float distance = distance(vec2(textureCoordinate.x, textureCoordinate.y * heightWidthRatio), vec2(0.5, 0.5 * heightWidthRatio));\n" +
                "    highp float factor = step(0.49, distance);\n" +
                "    gl_FragColor = mix(textureColor, background, factor);\n" +
            "}";

    /**
     * Same circle mask, read from an external OES texture.
     */
    protected static final String CIRCLE_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform highp float heightWidthRatio;\n" +
            "void main() {\n" +
                "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 background = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                "    highp float distance = distance(vec2(textureCoordinate.x, textureCoordinate.y * heightWidthRatio), vec2(0.5, 0.5 * heightWidthRatio));\n" +
                "    highp float factor = step(0.49, distance);\n" +
                "    gl_FragColor = mix(textureColor, background, factor);\n" +
            "}";

    private int mHeightWidthRatioLocation;
    private float mHeightWidthRatio;

    /**
     * Ratio 1 leaves y unscaled.
     */
    public CircleFilter(BaseGLUtils.TextureType textureType) {
        this(textureType, 1.0f);
    }

    public CircleFilter(BaseGLUtils.TextureType textureType, float heightWidthRatio)
    {
        if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
            setShaderString(
                    "uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
                    CIRCLE_FRAGMENT_SHADER_OES);
        } else {
            setShaderString(
                    "uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
                    CIRCLE_FRAGMENT_SHADER_2D);
        }

        // Only stored here, because the uniform location is not looked up until onInit.
        mHeightWidthRatio = heightWidthRatio;
    }

    @Override
    public void onInit() {
        super.onInit();

        mHeightWidthRatioLocation = getLocationOfUniform("heightWidthRatio");
        // Reapplies the stored ratio, including one set through setHeightWidthRatio before onInit.
        setHeightWidthRatio(mHeightWidthRatio);
    }

    public void setHeightWidthRatio(float heightWidthRatio)
    {
        // The value is kept so that a later onInit writes it again.
        mHeightWidthRatio = heightWidthRatio;
        setFloat(mHeightWidthRatioLocation, mHeightWidthRatio);
    }
}
