/*
 * Removes a key colour from a texture on the GPU. The constructor chooses a fragment shader for
 * either a sampler2D texture or an external OES texture. Per pixel, the shader converts colour to
 * chroma coordinates through yuv_mat and averages the distance to the key over a 3x3
 * neighbourhood. That distance becomes an alpha mask and a desaturation of spill, and gamma,
 * contrast and brightness are applied last. On the Java side, onInit looks up every uniform
 * location and then pushes defaults; each setter clamps its input, maps it to the shader's range
 * and writes through those stored locations, so the setters depend on onInit running first.
 */
package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

public class ChromaKeyFilter extends BaseFilter {

    /**
     * main multiplies the sample by color, and setOpacity writes only its alpha. ProcessChromaKey
     * zeroes alpha where the averaged distance is at most similarity and keeps it fully from
     * similarity + smoothness upward, with both ramps shaped by a 1.5 power. With defaults 0.4,
     * 0.08 and 0.1, a distance of 0.44 gives baseMask 0.04, an alpha factor of 0.5^1.5 ≈ 0.354 and
     * a spill weight of 0.4^1.5 ≈ 0.253, so the colour is 74.7% luminance grey and 25.3% original.
     */
    protected static final String CHROMA_KEY_FRAGMENT_SHADER_2D =
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mat4 yuv_mat;\n" +
            "uniform vec4 color;\n" +
            "uniform float contrast;\n" +
            "uniform float brightness;\n" +
            "uniform float gamma;\n" +
            // Chroma key
            "uniform vec4 key_rgb;\n" +
            "uniform vec2 chroma_key;\n" +
            "uniform vec2 pixel_size;\n" +
            "uniform float similarity;\n" +
            "uniform float smoothness;\n" +
            "uniform float spill;\n" +

            "vec4 CalcColor(vec4 rgba) {\n" +
            "    return vec4(pow(rgba.rgb, vec3(gamma, gamma, gamma)) * contrast + brightness, rgba.a);\n" +
            "}\n" +

            "float GetChromaDist(vec3 rgb) {\n" +
            "    vec4 yuvx = yuv_mat * vec4(rgb.rgb, 1.0);\n" +
            "    return distance(chroma_key, yuvx.yz);\n" +
            "}\n" +

            "vec4 SampleTexture(vec2 uv) {\n" +
            "    return texture2D(inputImageTexture, uv);\n" +
            "}\n" +

            // Averages the chroma distance over a 3x3 box around the pixel
            "float GetBoxFilteredChromaDist(vec3 rgb, vec2 texCoord) {\n" +
            "    float distVal = GetChromaDist(rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - pixel_size).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(pixel_size.x, 0.0)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(pixel_size.x, -pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(0.0, pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(0.0, pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(pixel_size.x, -pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(pixel_size.x, 0.0)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + pixel_size).rgb);\n" +
            "    return distVal / 9.0;\n" +
            "}\n" +

            "vec4 ProcessChromaKey(vec4 rgba, vec2 uv) {\n" +
            "    float chromaDist = GetBoxFilteredChromaDist(rgba.rgb, uv);\n" +
            "    float baseMask = chromaDist - similarity;\n" +
            "    float fullMask = pow(clamp(baseMask / smoothness, 0.0, 1.0), 1.5);\n" +
            "    float spillVal = pow(clamp(baseMask / spill, 0.0, 1.0), 1.5);\n" +
            "    rgba.a *= fullMask;\n" +
            "    float desat = (rgba.r * 0.2126 + rgba.g * 0.7152 + rgba.b * 0.0722);\n" +
            "    rgba.rgb = clamp(vec3(desat, desat, desat), 0.0, 1.0) * (1.0 - spillVal) + rgba.rgb * spillVal;\n" +
            "    return CalcColor(rgba);\n" +
            "}\n" +

            "void main() {\n" +
            "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate) * color;\n" +
            "    gl_FragColor = ProcessChromaKey(rgba, textureCoordinate);\n" +
            "}";

    /**
     * Same keying math as the 2D string, read through samplerExternalOES under the
     * GL_OES_EGL_image_external extension; a change to one string has to be made in the other to
     * keep both texture types alike.
     */
    protected static final String CHROMA_KEY_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform mat4 yuv_mat;\n" +
            "uniform vec4 color;\n" +
            "uniform float contrast;\n" +
            "uniform float brightness;\n" +
            "uniform float gamma;\n" +
            // Chroma key
            "uniform vec4 key_rgb;\n" +
            "uniform vec2 chroma_key;\n" +
            "uniform vec2 pixel_size;\n" +
            "uniform float similarity;\n" +
            "uniform float smoothness;\n" +
            "uniform float spill;\n" +

            "vec4 CalcColor(vec4 rgba) {\n" +
            "    return vec4(pow(rgba.rgb, vec3(gamma, gamma, gamma)) * contrast + brightness, rgba.a);\n" +
            "}\n" +

            "float GetChromaDist(vec3 rgb) {\n" +
            "    vec4 yuvx = yuv_mat * vec4(rgb.rgb, 1.0);\n" +
            "    return distance(chroma_key, yuvx.yz);\n" +
            "}\n" +

            "vec4 SampleTexture(vec2 uv) {\n" +
            "    return texture2D(inputImageTexture, uv);\n" +
            "}\n" +

            // Averages the chroma distance over a 3x3 box around the pixel
            "float GetBoxFilteredChromaDist(vec3 rgb, vec2 texCoord) {\n" +
            "    float distVal = GetChromaDist(rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - pixel_size).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(pixel_size.x, 0.0)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(pixel_size.x, -pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord - vec2(0.0, pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(0.0, pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(pixel_size.x, -pixel_size.y)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + vec2(pixel_size.x, 0.0)).rgb);\n" +
            "    distVal += GetChromaDist(SampleTexture(texCoord + pixel_size).rgb);\n" +
            "    return distVal / 9.0;\n" +
            "}\n" +

            "vec4 ProcessChromaKey(vec4 rgba, vec2 uv) {\n" +
            "    float chromaDist = GetBoxFilteredChromaDist(rgba.rgb, uv);\n" +
            "    float baseMask = chromaDist - similarity;\n" +
            "    float fullMask = pow(clamp(baseMask / smoothness, 0.0, 1.0), 1.5);\n" +
            "    float spillVal = pow(clamp(baseMask / spill, 0.0, 1.0), 1.5);\n" +
            "    rgba.a *= fullMask;\n" +
            "    float desat = (rgba.r * 0.2126 + rgba.g * 0.7152 + rgba.b * 0.0722);\n" +
            "    rgba.rgb = clamp(vec3(desat, desat, desat), 0.0, 1.0) * (1.0 - spillVal) + rgba.rgb * spillVal;\n" +
            "    return CalcColor(rgba);\n" +
            "}\n" +

            "void main() {\n" +
            "    vec4 rgba = texture2D(inputImageTexture, textureCoordinate) * color;\n" +
            "    gl_FragColor = ProcessChromaKey(rgba, textureCoordinate);\n" +
            "}";

    /**
     * setOpacity writes this uniform as (1,1,1,opacity/100), which scales every sample before
     * keying.
     */
    private int mColorLocation;

    private int mYuvMatLocation;
    /**
     * setKeyColor reads this array as four columns of four (index = 4 * column + row), the same
     * product the shader applies as yuv_mat. It is uploaded only in onInit, so editing it later
     * needs a new upload and a new setKeyColor call to keep chroma_key in step.
     */
    private float[] mYuvMat = {
            0.182586f,  -0.100644f, 0.439216f,  0.0f,
            0.614231f,  -0.338572f, -0.398942f, 0.0f,
            0.062007f,  0.439216f,  -0.040274f, 0.0f,
            0.062745f,  0.501961f,  0.501961f,  1.0f,
    };

    private int mOpacity;

    private int mContrastLocation;
    /**
     * mContrast, mBrightness and mGamma keep the clamped -1..1 inputs, not the mapped values the
     * shader receives.
     */
    private float mContrast;

    private int mBrightnessLocation;
    private float mBrightness;

    private int mGammaLocation;
    private float mGamma;

    // Chroma key
    private int mKeyRgbLocation;
    private int mChromaKeyLocation;
    private int mPixelSizeLocation;
    private int mSimilarityLocation;
    private int mSmoothnessLocation;
    private int mSpillLocation;

    /**
     * Key channels hold the clamped 0..255 values and the three keying settings the clamped
     * 1..1000 values, before scaling by 1/255 and 1/1000.
     */
    private int mR;
    private int mG;
    private int mB;
    private int mSimilarity;
    private int mSmoothness;
    private int mSpill;

    /**
     * Sets no shader strings, unlike the public constructor.
     */
    protected ChromaKeyFilter() {
    }

    /**
     * TEXTURE_EXTERNAL_OES gets the OES fragment shader and any other type the 2D one. Both
     * branches use the same vertex shader, which transforms position by vertexMatrix and texture
     * coordinates by textureMatrix.
     */
    public ChromaKeyFilter(BaseGLUtils.TextureType textureType) {
        if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
            setShaderString(
                    "uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
                    CHROMA_KEY_FRAGMENT_SHADER_OES);
        } else {
            setShaderString(
                    "uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
                    CHROMA_KEY_FRAGMENT_SHADER_2D);
        }
    }

    /**
     * With min > max the result is max.
     */
    private static float clamp(float val, float min, float max) {
        return Math.min(max, Math.max(min, val));
    }

    private static int clamp(int val, int min, int max) {
        return Math.min(max, Math.max(min, val));
    }

    @Override
    public int init(BaseFilterListener listener) {
        return super.init(listener);
    }

    @Override
    public void onInit() {
        super.onInit();

        // Locations are read before any setter runs, because every setter below writes through
        // these fields, which hold Java's default 0 until now.
        mYuvMatLocation = getLocationOfUniform("yuv_mat");
        mColorLocation = getLocationOfUniform("color");
        mContrastLocation = getLocationOfUniform("contrast");
        mBrightnessLocation = getLocationOfUniform("brightness");
        mGammaLocation = getLocationOfUniform("gamma");
        // Chroma key
        mKeyRgbLocation = getLocationOfUniform("key_rgb");
        mChromaKeyLocation = getLocationOfUniform("chroma_key");
        mPixelSizeLocation = getLocationOfUniform("pixel_size");
        mSimilarityLocation = getLocationOfUniform("similarity");
        mSmoothnessLocation = getLocationOfUniform("smoothness");
        mSpillLocation = getLocationOfUniform("spill");

        // yuv_mat is uploaded only here, so this upload must follow the lookup above.
        setUniformMatrix4f(mYuvMatLocation, mYuvMat);

        // Contrast, brightness and gamma of 0 map to multiplier 1, offset 0 and exponent 1, so
        // CalcColor leaves colour unchanged.
        setOpacity(100);
        setContrast(0.0f);
        setBrightness(0.0f);
        setGamma(0.0f);
        // Chroma key
        setKeyColorType("green");
        // pixel_size comes from the size the listener reports for index 0; a zero or negative size
        // leaves it unwritten.
        setSourceSize(mListener.onGetSourceWidth(0),
                        mListener.onGetSourceHeight(0));
        // These map to similarity 0.4, smoothness 0.08 and spill 0.1 in the shader.
        setSimilarity(400);
        setSmoothness(80);
        setColorSpillReduction(100);
    }

    @Override
    public void setTransparent(boolean sourceOverTransparent, BaseGLUtils.BlendSrcType alphaType) {
        // The caller's alphaType is ignored and BLEND_SRC_ALPHA is always passed; the keying
        // result is carried in the output alpha.
        super.setTransparent(sourceOverTransparent, BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA);
    }

    /**
     * 50 sends (1,1,1,0.5); 150 is clamped to 100 first.
     */
    public void setOpacity(int opacity) {
        mOpacity = clamp(opacity, 0, 100);
        float[] vec = new float[4];
        vec[0] = 1.0f;
        vec[1] = 1.0f;
        vec[2] = 1.0f;
        vec[3] = (float)mOpacity / 100.0f;
        setFloatVec4(mColorLocation, vec);
    }


    public void setContrast(float contrast) {
        mContrast = clamp(contrast, -1.0f, 1.0f);
        // Negative values shrink the multiplier and positive ones grow it: -0.5 gives 1/1.5 ≈
        // 0.667, 0 gives 1 and 1 gives 2, for a range of 0.5..2.
        float contrastRange = mContrast < 0 ? 1.0f / (-mContrast + 1.0f) : mContrast + 1.0f;
        setFloat(mContrastLocation, contrastRange);
    }

    public void setBrightness(float brightness) {
        mBrightness = clamp(brightness, -1.0f, 1.0f);
        // The offset of -0.5..0.5 is added after the contrast multiply in CalcColor.
        float brightnessRange = mBrightness * 0.5f;
        setFloat(mBrightnessLocation, brightnessRange);
    }

    public void setGamma(float gamma) {
        mGamma = clamp(gamma, -1.0f, 1.0f);
        // This is the pow exponent in CalcColor: -0.5 gives 1.5 (darker midtones), 0 gives 1, and
        // 0.5 gives 1/1.5 ≈ 0.667, so 0.25 rises to about 0.397.
        float gammaRange = mGamma < 0 ? -mGamma + 1.0f : 1.0f / (mGamma + 1.0f);
        setFloat(mGammaLocation, gammaRange);
    }

    public void setSourceSize(int width, int height) {
        // Floats describing the pixel size of the source texture for sampling
        if (width > 0 && height > 0) {
            float[] vec = new float[2];
            vec[0] = 1.0f / width;
            vec[1] = 1.0f / height;
            setFloatVec2(mPixelSizeLocation, vec);
        }
    }

    /**
     * Each channel is clamped, sent normalised as key_rgb, and then converted on the CPU into
     * chroma_key with the same product the shader applies per pixel, so key and pixel distances
     * share one space.
     */
    public void setKeyColor(int r, int g, int b) {
        mR = clamp(r, 0, 255);
        mG = clamp(g, 0, 255);
        mB = clamp(b, 0, 255);
        float[] vec = new float[4];
        vec[0] = (float)mR / 255.0f;
        vec[1] = (float)mG / 255.0f;
        vec[2] = (float)mB / 255.0f;
        vec[3] = 1.0f;
        setFloatVec4(mKeyRgbLocation, vec);
        // Calculate YUV chroma key value
        float[] vec2 = new float[2];
        // Rows 1 and 2 of yuv_mat times (r,g,b,1) match yuvx.yz in GetChromaDist, and the 1 in
        // vec[3] adds the last column. For green (0,1,0) this gives -0.338572 + 0.501961 =
        // 0.163389 and -0.398942 + 0.501961 = 0.103019.
        vec2[0] = vec[0] * mYuvMat[1] + vec[1] * mYuvMat[5] + vec[2] * mYuvMat[9] + vec[3] * mYuvMat[13];
        vec2[1] = vec[0] * mYuvMat[2] + vec[1] * mYuvMat[6] + vec[2] * mYuvMat[10] + vec[3] * mYuvMat[14];
        setFloatVec2(mChromaKeyLocation, vec2);

    }

    public void setKeyColorType(String type) {
        // Unknown names leave the current key unchanged, and a null type throws
        // NullPointerException from the string switch.
        switch (type) {
            case "green":
                setKeyColor(0x00, 0xFF, 0x00);
                break;
            case "blue":
                setKeyColor(0x00, 0x63, 0xFF);
                break;
            case "magenta":
                setKeyColor(0xFF, 0x00, 0xFF);
                break;
        }
    }

    public void setSimilarity(int similarity) {
        // The range 1..1000 maps to 0.001..1.0, which is subtracted from the averaged distance;
        // larger values make more colours near the key transparent.
        mSimilarity = clamp(similarity, 1, 1000);
        float similarityRange = (float)mSimilarity / 1000.0f;
        setFloat(mSimilarityLocation, similarityRange);
    }

    public void setSmoothness(int smoothness) {
        // This sets the width of the alpha ramp above similarity; the lower bound of 1 keeps the
        // divisor in baseMask / smoothness non-zero, and 80 gives 0.08.
        mSmoothness = clamp(smoothness, 1, 1000);
        float smoothnessRange = (float)mSmoothness / 1000.0f;
        setFloat(mSmoothnessLocation, smoothnessRange);
    }

    public void setColorSpillReduction(int spill) {
        // While baseMask is below this width, the colour is partly replaced by its luminance, and
        // at or above it the original colour stays. The lower bound of 1 keeps this divisor
        // non-zero too.
        mSpill = clamp(spill, 1, 1000);
        float spillReductionRange = (float)mSpill / 1000.0f;
        setFloat(mSpillLocation, spillReductionRange);
    }
}
