package org.webrtc;

/** Types shared by the video renderers. */
public class RendererCommon {

    /** Events of a renderer: its first frame and each change of the frame size. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
