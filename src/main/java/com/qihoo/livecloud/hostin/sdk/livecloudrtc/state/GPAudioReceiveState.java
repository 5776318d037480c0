package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * Receiving side of a remote audio stream: its estimated delay, filled in by the RTC core.
 */
public class GPAudioReceiveState {
    int delayEstimateMs;

    public int getDelayEstimateMs() {
        return delayEstimateMs;
    }
}

