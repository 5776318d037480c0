package com.qihoo.livecloud.recorder.callback;

import com.qihoo.livecloud.recorder.info.Constant;

/**
 * Encoded audio and video as they go to the publisher, with their time and kind.
 */
public interface RecordEncodeDataCallBack {

    void onEncodeData(byte[] data, int length, long timeMs, Constant.DataType dataType, Constant.VideoFrameType videoFrameType);
}
