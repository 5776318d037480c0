// Stand-in for the GL full-screen quad of the live recorder's renderer (a GL part): it draws nothing.
package com.qihoo.livecloud.hc;

/**
 * Draws a texture over the whole viewport with its program.
 */
public class HCFullFrameRect {
    private final HCDrawable2d mRectDrawable = new HCDrawable2d(HCDrawable2d.Prefab.RECTANGLE);
    private HCTexture2dProgram mProgram;

    public HCFullFrameRect(HCTexture2dProgram program) {
        mProgram = program;
    }

    public HCDrawable2d GetRectDrawable() {
        return mRectDrawable;
    }

    public HCTexture2dProgram getProgram() {
        return mProgram;
    }

    /** A texture name for the camera to draw into; 0 without a GL context. */
    public int createTextureObject() {
        return 0;
    }

    public void drawFrame(int textureId, float[] texMatrix, boolean mirror) {
    }

    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            mProgram.release();
            mProgram = null;
        }
    }
}
