// Stand-in for the WebRTC EGL renderer: there is no EGL device in this host, so frames are taken and handed back without drawing.
package org.webrtc;

import android.view.Surface;

/** Draws frames onto an EGL surface made for a Surface or SurfaceView. */
public class EglRenderer {

    private final String name;
    private Object surface;
    private int surfaceWidth;
    private int surfaceHeight;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, GlRectDrawer drawer, boolean usePresentationTimeStamp) {
    }

    public void createEglSurface(Surface surface) {
        this.surface = surface;
    }

    public void surfaceSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void renderFrame(VideoRenderer.I420Frame frame) {
        VideoRenderer.renderFrameDone(frame);
    }

    public void releaseEglSurface() {
        surface = null;
    }

    public void release() {
        surface = null;
    }
}
