package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * Receiving side of a remote video stream: picture size, bitrate and render frame rate, filled in by the RTC core.
 */
public class GPVideoReceiveState {
    int width;
    int height;
    int totalBitrateBps;
    int renderFrameRate;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTotalBitrateBps() {
        return totalBitrateBps;
    }

    public int getRenderFrameRate() {
        return renderFrameRate;
    }
}

