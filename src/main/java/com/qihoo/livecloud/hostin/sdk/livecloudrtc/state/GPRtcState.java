package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * Byte counts of an RTC call, filled in by the RTC core when asked.
 */
public class GPRtcState {
    long bytesSent;
    long bytesRecv;

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesRecv() {
        return bytesRecv;
    }
}

