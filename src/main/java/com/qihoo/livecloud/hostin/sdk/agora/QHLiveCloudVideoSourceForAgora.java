package com.qihoo.livecloud.hostin.sdk.agora;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;

/**
 * Sends the app's own camera frames into an Agora link-mic call: attaching switches the engine to
 * an external, pushed video source, and every delivered NV21 frame is pushed to it.
 */
public class QHLiveCloudVideoSourceForAgora implements QHLiveCloudVideoSourceEvent {
    private final QHLiveCloudUseAgora mEngine;
    private boolean mAttached;
    private int mVideoTransMode;

    public QHLiveCloudVideoSourceForAgora(QHLiveCloudUseAgora engine) {
        mEngine = engine;
    }

    private RtcEngine rtcEngine() {
        return mEngine == null ? null : mEngine.getRtcEngine();
    }

    @Override
    public void attach() {
        RtcEngine engine = rtcEngine();
        if (engine != null) {
            engine.setExternalVideoSource(true, false, true);
        }
        mAttached = true;
    }

    @Override
    public void detach() {
        mAttached = false;
    }

    /** Frames go to Agora as buffers, so there is no surface texture to draw into. */
    @Override
    public SurfaceTexture getSurfaceTexture(int videoIndex, int videoSrc) {
        return null;
    }

    @Override
    public void deliverFrame(byte[] data, int width, int height, int videoIndex, int videoSrc, int stride,
                             int orientation, int rotation, long timeStampNs, int format) {
        RtcEngine engine = rtcEngine();
        if (!mAttached || engine == null || data == null) {
            return;
        }
        AgoraVideoFrame frame = new AgoraVideoFrame();
        frame.format = AgoraVideoFrame.FORMAT_NV21;
        frame.buf = data;
        frame.stride = stride > 0 ? stride : width;
        frame.height = height;
        frame.rotation = rotation;
        frame.timeStamp = timeStampNs / 1000000L;
        engine.pushExternalVideoFrame(frame);
    }

    @Override
    public void setVideoTransMode(int mode) {
        mVideoTransMode = mode;
    }
}
