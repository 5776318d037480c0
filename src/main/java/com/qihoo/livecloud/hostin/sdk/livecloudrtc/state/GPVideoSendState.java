package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * Sending side of the video: bitrate and encode frame rate, filled in by the RTC core.
 */
public class GPVideoSendState {
    int mediaBitrateBps;
    int encodeFrameRate;

    public int getMediaBitrateBps() {
        return mediaBitrateBps;
    }

    public int getEncodeFrameRate() {
        return encodeFrameRate;
    }
}

