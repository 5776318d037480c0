package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;

/**
 * Sends the app's own camera frames into a 360 (WebRTC) link-mic call: byte frames go to the
 * engine's frame input, and in texture mode the engine's external surface texture is handed out.
 */
public class QHLiveCloudVideoSourceForWebrtc implements QHLiveCloudVideoSourceEvent {
    private final QHLiveCloudUse360 mEngine;
    private boolean mAttached;
    private int mVideoTransMode;
    private int mWidth;
    private int mHeight;

    public QHLiveCloudVideoSourceForWebrtc(QHLiveCloudUse360 engine) {
        mEngine = engine;
    }

    @Override
    public void attach() {
        mAttached = true;
    }

    @Override
    public void detach() {
        mAttached = false;
    }

    /** The engine's texture, sized by the last frame delivered; null before any frame. */
    @Override
    public SurfaceTexture getSurfaceTexture(int videoIndex, int videoSrc) {
        if (mEngine == null || mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        return mEngine.getExSurfaceTexture(mWidth, mHeight);
    }

    @Override
    public void deliverFrame(byte[] data, int width, int height, int videoIndex, int videoSrc, int stride,
                             int orientation, int rotation, long timeStampNs, int format) {
        mWidth = width;
        mHeight = height;
        if (mAttached && mEngine != null && data != null) {
            mEngine.onFrameData(data, timeStampNs / 1000000L, width, height);
        }
    }

    @Override
    public void setVideoTransMode(int mode) {
        mVideoTransMode = mode;
    }
}
