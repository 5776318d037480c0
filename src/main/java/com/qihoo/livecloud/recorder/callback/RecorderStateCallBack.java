package com.qihoo.livecloud.recorder.callback;

/**
 * Publisher state changes that the encoder follows (such as a new bitrate).
 */
public interface RecorderStateCallBack {

    void recorderState(int sessionId, int event, int param);
}
