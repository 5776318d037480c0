/*
 * Draws frames onto a caller-supplied Surface through an EglRenderer that shares the given EGL
 * context. Whenever the frame size changes, renderFrame resizes the EGL surface and reports the
 * new resolution, then draws, and it sends the first-frame event once. release() frees the EGL
 * surface first, then the renderer.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.view.Surface;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class GPWebrtcExRendererView implements VideoRenderer.Callbacks, GPReleaseAble{

    private final EglRenderer eglRenderer;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean first;
    private int sw, sh;

    public GPWebrtcExRendererView(Surface surface, EglBase.Context sharedContext) {
        this.eglRenderer = new EglRenderer(surface.toString());
        eglRenderer.init(sharedContext, EglBase.CONFIG_PLAIN,
                new GlRectDrawer(), false);
        eglRenderer.createEglSurface(surface);
        this.first = true;
    }

    @Override
    public void release() {
        this.eglRenderer.releaseEglSurface();
        this.eglRenderer.release();
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        // The stored sizes start at 0, so the first frame always takes this path.
        if (this.sw != frame.width || this.sh != frame.height) {
            this.sw = frame.width;
            this.sh = frame.height;
            eglRenderer.surfaceSizeChanged(this.sw, this.sh);
            if (null != rendererEvents) {
                rendererEvents.onFrameResolutionChanged(this.sw, this.sh, frame.rotationDegree);
            }
        }
        eglRenderer.renderFrame(frame);
        // The flag is cleared only when events are set, so a listener attached later still
        // receives one first-frame event.
        if (null != rendererEvents && first) {
            rendererEvents.onFirstFrameRendered();
            first = false;
        }
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

}
