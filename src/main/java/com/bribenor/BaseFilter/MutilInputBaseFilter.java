/*
 * Adds extra texture-coordinate attributes and extra sampler uniforms to a single-input filter,
 * numbered from 2 upward, while the base filter keeps input 1. The constructor sizes one slot
 * array per kind, onInit fills the slots with shader locations, and onDrawArraysPre passes each
 * index to mListener. setAttribTextureCoordinate and setUniformTexture read those stored
 * locations, so they only bind anything after onInit has run.
 */
package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

import java.nio.FloatBuffer;

public abstract class MutilInputBaseFilter extends BaseFilter {
    /**
     * Passes both input coordinates through unchanged, one to each varying.
     */
    protected static final String TWO_INPUT_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "attribute vec4 inputTextureCoordinate2;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 textureCoordinate2;\n" +
                    "void main() {\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                    "}";

    /**
     * Transforms the vertex and each texture coordinate by its own matrix.
     */
    protected static final String TWO_INPUT_MATRIX_VERTEX_SHADER =
            "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "uniform mat4 textureMatrix2;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "attribute vec4 inputTextureCoordinate2;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 textureCoordinate2;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "    textureCoordinate2 = (textureMatrix2 * inputTextureCoordinate2).xy;\n" +
                    "}";

    /**
     * Takes one coordinate attribute but fills both varyings: textureCoordinate2 is the raw first
     * coordinate, without textureMatrix applied.
     */
    protected static final String BASE_FILTER_VERTEX_SHADER =
            "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 textureCoordinate2;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "    textureCoordinate2 = inputTextureCoordinate.xy;\n" +
                    "}";


    /**
     * Slot i of these arrays belongs to input i + 2, since input 1 is handled by the base filter.
     */
    private BaseGLUtils.TextureType[] mImageTextureTypes;
    private int[] mTextureCoordinateLocations;
    private int[] mImageTextureLocations;

    /**
     * this(2, 2) creates one attribute slot and one sampler slot, both for input 2.
     */
    MutilInputBaseFilter(String fragmentShaderCode) {
        this(2, 2);
        setShaderString(TWO_INPUT_VERTEX_SHADER, fragmentShaderCode);
    }

    /**
     * A count of 3 gives arrays of length 2, for inputs 2 and 3. A count of 1 or less leaves the
     * array null, and the init and draw loops then skip that kind.
     */
    MutilInputBaseFilter(int texturesCount, int imageTexturesCount) {
        if (texturesCount > 1) {
            mTextureCoordinateLocations = new int[texturesCount - 1];
        }
        if (imageTexturesCount > 1) {
            mImageTextureLocations = new int[imageTexturesCount - 1];
            mImageTextureTypes = new BaseGLUtils.TextureType[imageTexturesCount - 1];
        }
    }

    /**
     * Builds the uniform name "textureMatrix" plus the index, so index 3 looks up "textureMatrix3";
     * index 1 or below returns -1.
     */
    public int getTextureMatrixLocation(int nAttribIndex) {
        if(nAttribIndex > 1){
            return getLocationOfUniform("textureMatrix" + nAttribIndex);
        }else{
            return -1;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        int i = 0;
        if (mTextureCoordinateLocations != null) {
            for (i = 0; i < mTextureCoordinateLocations.length; i++) {
                // The index given to the listener is the input number, slot plus 2.
                mListener.onSetAttribTextureCoordinate(this, i + 2);
            }
        }
        if (mImageTextureLocations != null) {
            for (i = 0; i < mImageTextureLocations.length; i++) {
                mListener.onSetUniformTexture(this, i + 2);
            }
        }
    }

    @Override
    public void onInit() {
        // Base initialisation runs before the location lookups below.
        super.onInit();
        int i = 0;
        if (mTextureCoordinateLocations != null) {
            for (i = 0; i < mTextureCoordinateLocations.length; i++) {
                mTextureCoordinateLocations[i] = getLocationOfAttrib("inputTextureCoordinate" + (i + 2));
            }
        }
        if (mImageTextureLocations != null) {
            for (i = 0; i < mImageTextureLocations.length; i++) {
                mImageTextureLocations[i] = getLocationOfUniform("inputImageTexture" + (i + 2));
                // The sampler's texture type is stored with its location, so setUniformTexture can
                // bind the matching target.
                mImageTextureTypes[i] = getImageTextureType(mImageTextureLocations[i]);
            }
        }
    }

    public void setAttribTextureCoordinate(int nLocationIndex, FloatBuffer buffer) {
        // Input 2 maps to slot 0. An attribute location of -1 or a null buffer leaves the
        // attribute unset.
        if (mTextureCoordinateLocations[nLocationIndex - 2] != -1 && buffer != null) {
            // Each vertex reads 2 floats from the buffer.
            BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocations[nLocationIndex - 2], 2, buffer);
        }
    }

    public void setUniformTexture(int nLocationIndex, int textureName) {
        // A texture name of 0 binds nothing.
        if (mImageTextureLocations[nLocationIndex - 2] != -1 && textureName != 0) {
            // Input n uses texture unit n - 1, so input 2 binds to unit 1 in slot 0.
            BaseGLUtils.uniformTexture(mImageTextureLocations[nLocationIndex - 2],
                    nLocationIndex - 1, mImageTextureTypes[nLocationIndex - 2], textureName);
        }
    }
}
