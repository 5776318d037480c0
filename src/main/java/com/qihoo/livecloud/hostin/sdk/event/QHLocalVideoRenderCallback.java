package com.qihoo.livecloud.hostin.sdk.event;

/**
 * Receives each local camera frame (NV21 bytes) with its size, for the app's own drawing.
 */
public interface QHLocalVideoRenderCallback {

    void onFrameAvailable(byte[] data, int width, int height);
}
