package com.qihoo.livecloud.tools;

/**
 * Answer of the statistics service to a link-mic stream report: its status code.
 */
public interface StatsRtcCallback {

    void rtcNotifyStatus(int nCode);
}
