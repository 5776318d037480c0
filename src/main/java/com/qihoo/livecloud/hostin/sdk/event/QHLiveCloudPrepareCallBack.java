package com.qihoo.livecloud.hostin.sdk.event;

/**
 * Result of scheduling a link-mic session: a result code (0 = scheduled), the stream sn given by
 * the scheduler and, on failure, the reason.
 */
public interface QHLiveCloudPrepareCallBack {

    void scheduleCallback(int result, String sn, String errorReason);
}
