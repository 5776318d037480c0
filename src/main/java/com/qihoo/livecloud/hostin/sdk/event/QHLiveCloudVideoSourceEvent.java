package com.qihoo.livecloud.hostin.sdk.event;

import android.graphics.SurfaceTexture;

/**
 * The local video that a link-mic engine sends: the engine attaches to it, takes frames from it
 * (as bytes or through a surface texture) and detaches when the call ends.
 */
public interface QHLiveCloudVideoSourceEvent {

    void attach();

    void detach();

    SurfaceTexture getSurfaceTexture(int videoIndex, int videoSrc);

    void deliverFrame(byte[] data, int width, int height, int videoIndex, int videoSrc, int stride,
                      int orientation, int rotation, long timeStampNs, int format);

    /** How the frames go to the engine: as buffers or through the surface texture. */
    void setVideoTransMode(int mode);
}
