/*
 * Draws one full-screen textured quad with OpenGL ES 2.0, compositing texId on unit 0 with
 * optional textures on units 10 and 11. updateParams stores the mask colour, outline colour,
 * outline flag and camera facing, and each draw turns that state into shader uniforms. The
 * constructor builds buffers and the GL program, so it and draw must run on a thread with a
 * current GL context.
 */
package com.Pelnotec.drawer;

import android.content.Context;
import android.opengl.GLES20;

import com.welsatix.utils.MTColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BasicPelnotecDrawer extends BaseDrawer
{
    /**
     * Direct buffers in native byte order, because glVertexAttribPointer and glDrawElements read
     * them from client memory during the draw.
     */
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private FloatBuffer textureVerticesBuffer;
    private final int mProgram;
    private int mPositionHandle;
    private int mTextureCoordHandle;

    private static final int COORDS_PER_VERTEX = 2;
    private int mStrokeSize = 0;
    private boolean mHasOutline;
    private boolean mIsFrontCamera;

    /**
     * Clip-space corners in the order top left, bottom left, bottom right, top right; drawOrder
     * indexes them.
     */
    static float squareCoords[] = {
            -1.0f, 1.0f,   // top left
            -1.0f, -1.0f,   // bottom left
            1.0f, -1.0f,  // bottom right
            1.0f, 1.0f,}; // top right

    /**
     * Two triangles, 0-1-2 and 0-2-3, cover the quad with six indices.
     */
    private short drawOrder[] = {0, 1, 2, 0, 2, 3};
    /**
     * Eight bytes, two floats per vertex; the texture coordinates also use it, which fits because
     * they have two floats per vertex too.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per vertex

    //Texture
    static float textureVertices[] = {0f, 1f, 0f, 0f, 1f, 0f, 1f, 1f,};

    /**
     * Opaque white RGBA; mOutlineColor may reference this shared array rather than a copy.
     */
    static float outlineDefaultColor[] = {1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Both colours take effect in draw only as four-float arrays; any other length or null turns
     * the matching shader flag off.
     */
    public float[] mMaskColor;
    public float[] mOutlineColor;

    public BasicPelnotecDrawer(Context context)
    {
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                squareCoords.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(squareCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        //Texture
        ByteBuffer bb2 = ByteBuffer.allocateDirect(textureVertices.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        textureVerticesBuffer = bb2.asFloatBuffer();
        textureVerticesBuffer.put(textureVertices);
        textureVerticesBuffer.position(0);

        // prepare shaders and OpenGL program
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, null);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, null);

        mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);                  // creates OpenGL program executables
    }

    public void draw(int texId, int inputTexId1, int inputTexId2)
    {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);
        // Enable blending for alpha
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Draw texture

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);

        // Rewinds the buffer because the attribute pointer reads from its current position.
        vertexBuffer.position(0);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);

        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2,
                GLES20.GL_FLOAT, false,
                vertexStride, textureVerticesBuffer);

        // -1 marks an absent texture; the sampler uniform receives the unit index 10, not the
        // texture id.
        if (inputTexId1 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE10);
            int inputTexHandler = GLES20.glGetUniformLocation(mProgram, "inputImageTexture1");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexId1);
            GLES20.glUniform1i(inputTexHandler, 10);
        }

        // useTexture2 tells the shader whether the second extra texture is bound this draw.
        if (inputTexId2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE11);
            int inputTexHandler = GLES20.glGetUniformLocation(mProgram, "inputImageTexture2");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexId2);
            GLES20.glUniform1i(inputTexHandler, 11);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "useTexture2"), 1);
        } else {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "useTexture2"), 0);
        }

        // A null outline colour falls back to white, so with the outline flag on, only an array
        // whose length is not 4 disables the outline.
        if (mHasOutline) {
            if (mOutlineColor == null) {
                mOutlineColor = outlineDefaultColor;
            }
            if (mOutlineColor != null && mOutlineColor.length == 4) {
                GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "vOutlineColor"), 1, mOutlineColor, 0);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "hasOutline"), 1);
            } else {
                GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "hasOutline"), 0);
            }
        } else {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "hasOutline"), 0);
        }

        if (mMaskColor != null && mMaskColor.length == 4) {
            GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "vMaskColor"), 1, mMaskColor, 0);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "useMaskColor"), 1);
        } else {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "useMaskColor"), 0);
        }

        // Passed as an int because GLSL ES 2.0 uniforms are set through glUniform1i here.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "isFrontCamera"), mIsFrontCamera ? 1 : 0);

        // Six unsigned-short indices from drawListBuffer, giving the two triangles of the quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Attributes and blending are turned off again, but the program and texture bindings are
        // left as they are.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordHandle);

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Each call resets both colours: the outline falls back to white when outlineColor is null,
     * and the mask becomes null, so a call with a null maskColor turns useMaskColor off in the
     * next draw.
     */
    public void updateParams(MTColor maskColor, MTColor outlineColor, boolean hasOutline, int strokeSize, boolean frontCamera)
    {
        mStrokeSize = strokeSize;
        mHasOutline = hasOutline;
        mOutlineColor = outlineDefaultColor;

        mIsFrontCamera = frontCamera;
        if (outlineColor != null) {
            mOutlineColor = outlineColor.toFloatArray();
        }

        mMaskColor = null;
        if (maskColor != null) {
            mMaskColor = maskColor.toFloatArray();
        }
    }
}
