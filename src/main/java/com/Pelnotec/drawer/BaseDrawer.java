/*
 * Base for GL drawers; loadShader creates, sources and compiles a shader, returning its handle
 * unchecked.
 */
package com.Pelnotec.drawer;

import android.opengl.GLES20;

public abstract class BaseDrawer
{
    protected int loadShader(int type, String shaderCode)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }
}
