package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

/**
 * A view or texture that the RTC manager keeps for a subscribed stream and frees when the stream
 * goes.
 */
public interface GPReleaseAble {

    void release();
}
