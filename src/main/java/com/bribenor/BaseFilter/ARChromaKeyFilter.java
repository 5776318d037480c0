/*
 * Renders a chroma-key pass that also blanks every fragment outside a horizontal band around a
 * face. The constructor picks a 2D or external-OES fragment shader; onInit looks up the face_left
 * and face_right uniforms and sets a zero range; setFaceSize then updates the range. In the
 * shader, each fragment inside the band is box-filtered against the key colour, its alpha is
 * reduced, spill is desaturated, and gamma, contrast and brightness are applied. Other fragments
 * become transparent black.
 */
package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

public class ARChromaKeyFilter extends ChromaKeyFilter {
    /**
     * Last range sent to the shader, after setFaceSize has replaced any inverted pair with zeros.
     */
    private float mFaceLeft,mFaceRight;
    /**
     * Uniform handles for face_left and face_right, filled in by onInit; setFaceSize writes
     * through them.
     */
    private int mFaceLeftLocation,mFaceRightLocation;
    /**
     * main widens the face range by twice its width on each side, and compares it against
     * gl_FragCoord.x, so the values are window pixels, not texture coordinates. Example: left 100,
     * right 150 gives extend 100, so only x from 0 to 250 is keyed. The box filter averages the
     * chroma distance of the centre and its eight neighbours one pixel_size away. The alpha factor
     * is (clamp((dist - similarity) / smoothness))^1.5. Spill blends colour toward its luminance
     * as the distance nears the key.
     */
    protected static final String AR_CHROMA_KEY_FRAGMENT_SHADER_2D = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mat4 yuv_mat;\n" +
            "uniform vec4 color;\n" +
            "uniform float contrast;\n" +
            "uniform float brightness;\n" +
            "uniform float gamma;\n" +
            "uniform vec4 key_rgb;\n" +
            "uniform vec2 chroma_key;\n" +
            "uniform vec2 pixel_size;\n" +
            "uniform float similarity;\n" +
            "uniform float smoothness;\n" +
            "uniform float spill;\n" +
            "uniform float face_left;\n" +
            "uniform float face_right;\n" +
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
            "    float extend = (face_right - face_left) * 2.0;\n" +
            "    if (gl_FragCoord.x < face_left - extend || gl_FragCoord.x > face_right + extend) {\n" +
            "        gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "    } else {\n" +
            "        vec4 rgba = texture2D(inputImageTexture, textureCoordinate) * color;\n" +
            "        gl_FragColor = ProcessChromaKey(rgba, textureCoordinate);\n" +
            "    }\n" +
            "}";
    /**
     * Same logic as the 2D shader, but the input is a samplerExternalOES, which the
     * GL_OES_EGL_image_external extension lets texture2D sample. The rest is duplicated line for
     * line, so any change to the keying must be made in both strings.
     */
    protected static final String AR_CHROMA_KEY_FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform mat4 yuv_mat;\n" +
            "uniform vec4 color;\n" +
            "uniform float contrast;\n" +
            "uniform float brightness;\n" +
            "uniform float gamma;\n" +
            "uniform vec4 key_rgb;\n" +
            "uniform vec2 chroma_key;\n" +
            "uniform vec2 pixel_size;\n" +
            "uniform float similarity;\n" +
            "uniform float smoothness;\n" +
            "uniform float spill;\n" +
            "uniform float face_left;\n" +
            "uniform float face_right;\n" +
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
            "    float extend = (face_right - face_left) * 2.0;\n" +
            "    if (gl_FragCoord.x < face_left - extend || gl_FragCoord.x > face_right + extend) {\n" +
            "        gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "    } else {\n" +
            "        vec4 rgba = texture2D(inputImageTexture, textureCoordinate) * color;\n" +
            "        gl_FragColor = ProcessChromaKey(rgba, textureCoordinate);\n" +
            "    }\n" +
            "}";
    /**
     * Only TEXTURE_EXTERNAL_OES selects the OES fragment shader; every other texture type gets the
     * 2D one. Both branches share one vertex shader, which transforms positions by vertexMatrix
     * and texture coordinates by textureMatrix.
     */
    public ARChromaKeyFilter(BaseGLUtils.TextureType textureType){
        if(textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
            setShaderString("uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}",AR_CHROMA_KEY_FRAGMENT_SHADER_OES);
        }else {
            setShaderString("uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}",AR_CHROMA_KEY_FRAGMENT_SHADER_2D);
        }
    }
    @Override
    public void onInit() {
        // Runs the parent's setup first, so these uniform lookups come after it.
        super.onInit();
        // Lookups by name must match the uniform declarations in both shader strings; renaming one
        // side breaks the face range.
        mFaceLeftLocation = getLocationOfUniform("face_left");
        mFaceRightLocation = getLocationOfUniform("face_right");
        // A zero range gives extend 0, and pixel centres have x of at least 0.5. So every fragment
        // fails the x > face_right test and is transparent until a real face range is set.
        setFaceSize(0.0f,0.0f);
    }
    /**
     * Takes the face's left and right edges in window pixels and uploads both uniforms on every
     * call; it needs the locations that onInit looked up.
     */
    public void setFaceSize(float left, float right){
        // An inverted pair such as (120, 80) is stored as (0, 0), which hides the whole frame
        // instead of producing a negative extend. Equal values are kept as given.
        if(left > right){
            mFaceRight = 0.0f;
            mFaceLeft = 0.0f;
        }else{
            mFaceLeft = left;
            mFaceRight = right;
        }
        // Uploads the stored values, not the arguments, so the zeroed pair is what the shader sees
        // after an inverted call.
        setFloat(mFaceLeftLocation,mFaceLeft);
        setFloat(mFaceRightLocation,mFaceRight);
    }
}
