package com.Pelnotec.drawer;

import android.content.Context;
import android.opengl.GLES20;

import com.bribenor.BaseFilter.BaseFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class DirectDrawer extends BaseDrawer
{
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private FloatBuffer textureVerticesBuffer;
    private final int mProgram;
    private int mPositionHandle;
    private int mTextureCoordHandle;

    /**
     * Any value other than 0 is treated as an ordinary 2D texture.
     */
    private int mShaderType = 1;
    private int mIsFrontCameraHandle;

    private static final int COORDS_PER_VERTEX = 2;

    static float squareCoords[] = {
            -1.0f, 1.0f,   // top left
            -1.0f, -1.0f,   // bottom left
            1.0f, -1.0f,  // bottom right
            1.0f, 1.0f,}; // top right

    private short drawOrder[] = {0, 1, 2, 0, 2, 3};
    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per vertex

    //Texture
    static float textureVertices[] = {0f, 1f, 0f, 0f, 1f, 0f, 1f, 1f,};

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n" +
                    "attribute vec2 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vPosition;\n" +
                    "    textureCoordinate = inputTextureCoordinate;\n" +
                    "}";

    /**
     * Sets up the drawing object data for use in an OpenGL ES context.
     */
    public DirectDrawer(Context context, int type)
    {
        mShaderType = type;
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
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader;
        // Type 0 samples the camera's external texture; any other type an ordinary 2D texture.
        if (mShaderType == 0) {
            fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, BaseFilter.FRAGMENT_SHADER_OES);
        } else {
            fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, BaseFilter.FRAGMENT_SHADER_2D);
        }

        mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);                  // creates OpenGL program executables
    }

    public void draw(int texId)
    {
        draw(texId, false);
    }

    /**
     * Encapsulates the OpenGL ES instructions for drawing this shape.
     */
    public void draw(int texId, boolean isFrontCamera)
    {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);
        // Enable blending for alpha
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Draw texture

        int target = GLES20.GL_TEXTURE_2D;
        if (mShaderType == 0) {
            // Type 0 samples a camera external texture, so the bind target and the front-camera
            // uniform below are used only for that type.
            target = 0x8D65; // GL_TEXTURE_EXTERNAL_OES
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texId);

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

        if (mShaderType == 0) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "isFrontCamera"), isFrontCamera ? 1 : 0);
            // The returned location is discarded and nothing is set for orientation.
            GLES20.glGetUniformLocation(mProgram, "orientation");
        }

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        // 确保所有GL绘制指令被执行
        GLES20.glFlush();

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
        // State is unbound after drawing so that later GL code starts with no texture, blending
        // off and no program in use.
        GLES20.glBindTexture(target, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
    }
}
