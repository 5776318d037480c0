// Stand-in for the Zego media-side channel: side data travels inside the engine's streams, which this host has not, so nothing is sent or received.
package com.zego.zegoavkit2.mediaside;

import java.nio.ByteBuffer;

/** Sends side data with the published stream and hands on the side data of played streams. */
public class ZegoMediaSideInfo {

    private boolean enabled;
    private IZegoMediaSideCallback callback;

    /** Opens or closes the channel; onlyAudio for audio-only publishing. */
    public void setMediaSideFlags(boolean start, boolean onlyAudio, int channelIndex) {
        enabled = start;
    }

    /** As above, with the kind of side data and how it is sent. */
    public void setMediaSideFlags(boolean start, boolean onlyAudio, int mediaInfoType, int seiSendType, int channelIndex) {
        enabled = start;
    }

    public void setZegoMediaSideCallback(IZegoMediaSideCallback callback) {
        this.callback = callback;
    }

    /** Sends dataLen bytes of side data with the published stream (only while the channel is open). */
    public void sendMediaSideInfo(ByteBuffer data, int dataLen, boolean packet, int channelIndex) {
    }
}
