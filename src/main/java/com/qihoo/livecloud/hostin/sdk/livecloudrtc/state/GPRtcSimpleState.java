package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * Overall state of an RTC call (link quality) and its average frame rate, filled in by the RTC core.
 */
public class GPRtcSimpleState {
    int state;
    float averageFPS;

    public int getState() {
        return state;
    }

    public float getAverageFPS() {
        return averageFPS;
    }
}

