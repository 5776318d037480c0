package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * Sending side of the audio: the fraction of packets lost, filled in by the RTC core.
 */
public class GPAudioSendState {
    int fractionLost;

    public int getFractionLost() {
        return fractionLost;
    }
}

