/*
 * Holds the GLSL sources for a two-pass filter: a horizontal five-tap box blur, then a vertical
 * five-tap box blur whose alpha is a local-variance weight measured against a second texture. Each
 * pass has one vertex shader and two fragment variants, one reading a regular 2D texture and one
 * reading an external OES texture. On the Java side, onConfigGLResource accepts exactly one source
 * and derives a reduced framebuffer size from it by integer division with mScaleFactor.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

import java.nio.FloatBuffer;

public class SoftBaseRenderer extends BaseRender {

    private static final String TAG = "BaseRender.SoftBaseRenderer";

    /**
     * Horizontal-pass vertex shader: it transforms the incoming coordinate by textureMatrix, then
     * places four taps on the same row at -0.008p, -0.004p, +0.004p and +0.008p, where p is
     * eyesDistanceRatio, so a larger ratio widens the blur; with p = 0.5 the outer taps sit 0.004
     * away in normalized texture units.
     */
    private static final String BOX_FILTER_H_VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +

            "uniform float eyesDistanceRatio;\n" +
            "uniform mat4 textureMatrix;\n" +

            "varying vec2 textureCoordinate;\n" +
            "varying vec2 blurCoordinates[4];\n" +

            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
            "    float p = eyesDistanceRatio;\n" +
            "    blurCoordinates[0] = textureCoordinate + vec2(-0.008 * p, 0.0);\n" +
            "    blurCoordinates[1] = textureCoordinate + vec2(-0.004 * p, 0.0);\n" +
            "    blurCoordinates[2] = textureCoordinate + vec2(0.004 * p, 0.0);\n" +
            "    blurCoordinates[3] = textureCoordinate + vec2(0.008 * p, 0.0);\n" +
            "}";

    /**
     * Averages the centre sample and the four horizontal taps with equal weight (sum divided by
     * 5.0). Taps on the negative side are clamped to at least 0.0 and those on the positive side
     * to at most 0.995 per component, so a tap past an edge reads near the border instead; e.g.
     * centre x = 0.002 with p = 1 puts tap 0 at -0.006, which is clamped to 0.0.
     */
    private static final String BOX_FILTER_H_FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +

            "uniform sampler2D inputImageTexture;\n" +

            "varying vec2 textureCoordinate;\n" +
            "varying vec2 blurCoordinates[4];\n" +

            "void main() {\n" +
            "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
            "\t resultColor /= 5.0;\n" +
            "\t gl_FragColor = resultColor;\n" +
            "}";

    /**
     * Same averaging as the 2D variant, but it samples through samplerExternalOES, which needs the
     * GL_OES_EGL_image_external extension directive as its first line.
     */
    private static final String BOX_FILTER_H_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +

            "uniform samplerExternalOES inputImageTexture;\n" +

            "varying vec2 textureCoordinate;\n" +
            "varying vec2 blurCoordinates[4];\n" +

            "void main() {\n" +
            "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
            "\t resultColor /= 5.0;\n" +
            "\t gl_FragColor = resultColor;\n" +
            "}";

    /**
     * Vertical-pass vertex shader: the first coordinate passes through untransformed and gets
     * vertical taps at ±0.003p and ±0.006p. The second coordinate is transformed by textureMatrix2
     * and surrounded by an eight-point ring at ±0.008p horizontally and ±0.006p vertically, listed
     * in order around the centre starting from (-0.008p, 0).
     */
    private static final String BOX_FILTER_V_VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +

            "uniform float eyesDistanceRatio;\n" +
            "uniform mat4 textureMatrix2;\n" +

            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 blurCoordinates[4];\n" +
            "varying vec2 blurCoordinates2[8];\n" +

            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = (textureMatrix2 * inputTextureCoordinate2).xy;\n" +
            "    float p = eyesDistanceRatio;\n" +
            "    blurCoordinates[0] = textureCoordinate + vec2(0.0, -0.006 * p);\n" +
            "    blurCoordinates[1] = textureCoordinate + vec2(0.0, -0.003 * p);\n" +
            "    blurCoordinates[2] = textureCoordinate + vec2(0.0, 0.003 * p);\n" +
            "    blurCoordinates[3] = textureCoordinate + vec2(0.0, 0.006 * p);\n" +
            "    blurCoordinates2[0] = textureCoordinate2 + vec2(-0.008 * p, 0.0);\n" +
            "    blurCoordinates2[1] = textureCoordinate2 + vec2(-0.008 * p, 0.006 * p);\n" +
            " \t blurCoordinates2[2] = textureCoordinate2 + vec2(0.0, 0.006 * p);\n" +
            "    blurCoordinates2[3] = textureCoordinate2 + vec2(0.008 * p, 0.006 * p);\n" +
            "    blurCoordinates2[4] = textureCoordinate2 + vec2(0.008 * p, 0.0);\n" +
            "    blurCoordinates2[5] = textureCoordinate2 + vec2(0.008 * p, -0.006 * p);\n" +
            "    blurCoordinates2[6] = textureCoordinate2 + vec2(0.0, -0.006 * p);\n" +
            "    blurCoordinates2[7] = textureCoordinate2 + vec2(-0.008 * p, -0.006 * p);\n" +
            "}";

    /**
     * Blurs inputImageTexture vertically with the same clamped five-tap average, then reads the
     * green channel of inputImageTexture2 at the centre and at the eight ring points. It squares
     * each difference from the blurred green and averages the nine terms. Alpha is var / (var +
     * 0.01 * softenLevel²), so with softenLevel = 1 and var = 0.01 alpha is 0.5, and larger
     * variance pushes it toward 1. The ring taps are not clamped, and rgb is the blurred colour.
     */
    private static final String BOX_FILTER_V_FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +

            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float softenLevel;" +

            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 blurCoordinates[4];\n" +
            "varying vec2 blurCoordinates2[8];\n" +

            "void main() {\n" +
            "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
            "\t resultColor /= 5.0;\n" +
            "    float var = texture2D(inputImageTexture2, textureCoordinate2).g - resultColor.g;\n" +
            " \t var = var*var;\n" +
            "    vec4 var2;\n" +
            "    vec4 var3;\n" +
            "    var2[0] = texture2D(inputImageTexture2, blurCoordinates2[0]).g - resultColor.g;\n" +
            "    var2[1] = texture2D(inputImageTexture2, blurCoordinates2[1]).g - resultColor.g;\n" +
            "    var2[2] = texture2D(inputImageTexture2, blurCoordinates2[2]).g - resultColor.g;\n" +
            "    var2[3] = texture2D(inputImageTexture2, blurCoordinates2[3]).g - resultColor.g;\n" +
            "    var3[0] = texture2D(inputImageTexture2, blurCoordinates2[4]).g - resultColor.g;\n" +
            "    var3[1] = texture2D(inputImageTexture2, blurCoordinates2[5]).g - resultColor.g;\n" +
            "    var3[2] = texture2D(inputImageTexture2, blurCoordinates2[6]).g - resultColor.g;\n" +
            "    var3[3] = texture2D(inputImageTexture2, blurCoordinates2[7]).g - resultColor.g;\n" +
            "    var2 *= var2;\n" +
            "    var3 *= var3;\n" +
            "    var += (var2[0] + var2[1] + var2[2] + var2[3] + var3[0] + var3[1] + var3[2] + var3[3]);\n" +
            "\t var /= 9.0;\n" +
            "\t float alpha =  var / (var + 0.01 * softenLevel * softenLevel);\n" +
            "    resultColor.a = alpha;\n" +
            "\t gl_FragColor = vec4(resultColor.rgb, resultColor.a);\n" +
            "}";

    /**
     * Same computation as the 2D vertical shader; only inputImageTexture2 is an external OES
     * sampler, while the blurred input stays a sampler2D.
     */
    private static final String BOX_FILTER_V_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +

            "uniform sampler2D inputImageTexture;\n" +
            "uniform samplerExternalOES inputImageTexture2;\n" +
            "uniform float softenLevel;" +

            "varying vec2 blurCoordinates[4];\n" +
            "varying vec2 blurCoordinates2[8];\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +

            "void main() {\n" +
            "    vec4 resultColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[0]));\n" +
            "    resultColor += texture2D(inputImageTexture, max(vec2(0.0, 0.0), blurCoordinates[1]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[2]));\n" +
            "    resultColor += texture2D(inputImageTexture, min(vec2(0.995, 0.995), blurCoordinates[3]));\n" +
            "\t resultColor /= 5.0;\n" +
            "    float var = texture2D(inputImageTexture2, textureCoordinate2).g - resultColor.g;\n" +
            " \t var = var*var;\n" +
            "    vec4 var2;\n" +
            "    vec4 var3;\n" +
            "    var2[0] = texture2D(inputImageTexture2, blurCoordinates2[0]).g - resultColor.g;\n" +
            "    var2[1] = texture2D(inputImageTexture2, blurCoordinates2[1]).g - resultColor.g;\n" +
            "    var2[2] = texture2D(inputImageTexture2, blurCoordinates2[2]).g - resultColor.g;\n" +
            "    var2[3] = texture2D(inputImageTexture2, blurCoordinates2[3]).g - resultColor.g;\n" +
            "    var3[0] = texture2D(inputImageTexture2, blurCoordinates2[4]).g - resultColor.g;\n" +
            "    var3[1] = texture2D(inputImageTexture2, blurCoordinates2[5]).g - resultColor.g;\n" +
            "    var3[2] = texture2D(inputImageTexture2, blurCoordinates2[6]).g - resultColor.g;\n" +
            "    var3[3] = texture2D(inputImageTexture2, blurCoordinates2[7]).g - resultColor.g;\n" +
            "    var2 *= var2;\n" +
            "    var3 *= var3;\n" +
            "    var += (var2[0] + var2[1] + var2[2] + var2[3] + var3[0] + var3[1] + var3[2] + var3[3]);\n" +
            "\t var /= 9.0;\n" +
            "\t float alpha =  var / (var + 0.01 * softenLevel * softenLevel);\n" +
            "    resultColor.a = alpha;\n" +
            "\t gl_FragColor = vec4(resultColor.rgb,resultColor.a);\n" +
            "}";

    /**
     * Fixed attribute slots 5, 6 and 7 for the position and the two texture-coordinate inputs;
     * they are constants, not locations queried from a program.
     */
    private final int mPositionLocation = 5;
    private final int mInputTextureCoordinateLocation = 6;
    private final int mInputTextureCoordinate2Location = 7;
    private int mTextureMatrixLocation;
    private int mTextureMatrix2Location;
    /**
     * Reduced framebuffer dimensions, written only by onConfigGLResource.
     */
    private int mPreFramebufferWidth;
    private int mPreFramebufferHeight;
    /**
     * A 4x4 matrix in the 16-float layout that the mat4 texture-matrix uniforms take.
     */
    private float[] mTextureMatrix = new float[16];
    private FloatBuffer mPositions;
    private FloatBuffer mTextureCoordinates;
    private float mEyesDistanceRatio;
    private int mEyesDistanceRatioHLocation;
    private int mEyesDistanceRatioVLocation;
    private float mSoftenLevel;
    private int mSoftenLevelLocation;
    /**
     * Divisor applied to both source dimensions in onConfigGLResource; the value 4 shrinks a
     * 1280x720 source to 320x180.
     */
    private int mScaleFactor = 4;
    private int[] mFramebufferTextures = new int[1];
    private int[] mFramebuffers = new int[1];

    private int mProgramH;
    private int mProgramV;

    @Override
    protected boolean isGLResourceInited() {
        return false;
    }

    @Override
    protected void onInitGLResource() {

    }

    /**
     * Accepts exactly one non-null source and returns -1 otherwise, leaving the previous reduced
     * size as it was. On success it stores the source size divided by mScaleFactor with integer
     * truncation, so 1282x721 becomes 320x180, and returns 0. A source dimension below 4 pixels
     * yields 0.
     */
    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        if (sources == null || sources.length != 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! "
                    + "(sources == null || sources.length != 1 || sources[0] == null)");
            return -1;
        }

        mPreFramebufferWidth = sources[0].getSurfaceWidth() / mScaleFactor;
        mPreFramebufferHeight = sources[0].getSurfaceHeight() / mScaleFactor;

        return 0;
    }

    @Override
    protected void onReleaseGLResource() {

    }

    @Override
    protected void preDrawTargetSurface(long nativeEglCoreWrapper) {

    }

    @Override
    protected void onDrawTargetSurface(long nativeEglCoreWrapper) {

    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {

    }
}
