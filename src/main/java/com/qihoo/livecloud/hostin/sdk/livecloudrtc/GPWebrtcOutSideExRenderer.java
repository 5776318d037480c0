/*
 * Hands remote frames for one uid to an external QHExternalRenderCallback as ARGB pixels. A buffer
 * is dequeued for the frame's size, filled, and queued back tagged with the uid; if the index is
 * negative, the frame is not delivered. Resolution-change and first-frame events work as in the
 * EGL view renderer, and release() only detaches the events listener.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;

import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class GPWebrtcOutSideExRenderer implements VideoRenderer.Callbacks, GPReleaseAble{


    private QHExternalRenderCallback callback;
    private String uid;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean first;
    private int sw, sh;

    public GPWebrtcOutSideExRenderer(String uid, QHExternalRenderCallback callback) {
        this.uid = uid;
        this.callback = callback;
        this.first = true;
    }

    @Override
    public void release() {
        rendererEvents = null;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        if (this.sw != frame.width || this.sh != frame.height) {
            this.sw = frame.width;
            this.sh = frame.height;
            if (null != rendererEvents) {
                rendererEvents.onFrameResolutionChanged(this.sw, this.sh, frame.rotationDegree);
            }
        }
        int index = callback.dequeueInputBuffer(frame.width, frame.height, frame.width);
        if (index >= 0){
            // Convert the frame into the callback's input buffer
            VideoRenderer.convertToArgb(frame, callback.getInputBuffer(index),4);
            callback.queueInputBuffer(index, uid, frame.width, frame.height, frame.width);
            if (null != rendererEvents && first) {
                rendererEvents.onFirstFrameRendered();
                first = false;
            }
        }
        // Reached for every frame, whether queued or dropped, so each incoming frame is handed
        // back exactly once.
        VideoRenderer.renderFrameDone(frame);
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

}
