// Stand-in for the GL shader program of the live recorder's renderer (a GL part): it compiles no shader and keeps its settings only.
package com.qihoo.livecloud.hc;

/**
 * Shader program that draws a 2D or external (camera) texture.
 */
public class HCTexture2dProgram {

    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    private final ProgramType mProgramType;
    private int mTexWidth;
    private int mTexHeight;

    public HCTexture2dProgram(ProgramType programType) {
        mProgramType = programType;
    }

    public void setTexSize(int width, int height) {
        mTexWidth = width;
        mTexHeight = height;
    }

    public void release() {
    }
}
