// Stand-in for the camera surface's offscreen framebuffers (a GL part; this host has no GL device): it makes no framebuffer, so no frame is drawn into one or handed on as a texture.
package com.zalnenix;

import com.google.mediapipe.framework.AppTextureFrame;

public class MPFramebuffers {
    public void setSize(int width, int height) {
    }

    /** The framebuffer to draw the frame of this timestamp into; 0: none. */
    public int getFramebuffer(long timestamp) {
        return 0;
    }

    /** The texture of the last frame drawn; 0: none. */
    public int getTextureID() {
        return 0;
    }

    /** The timestamp of the last frame drawn; -1: none. */
    public long getTimestamp() {
        return -1;
    }

    public AppTextureFrame getTextureFrame() {
        return null;
    }

    public AppTextureFrame getSecondTextureFrame() {
        return null;
    }

    public void lock() {
    }

    public void unlock() {
    }

    public void release() {
    }
}
