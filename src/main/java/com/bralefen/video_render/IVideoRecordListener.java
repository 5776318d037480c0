/*
 * Callbacks for captured stream data, given as a ByteBuffer with its size, ts, dts and nalu_type.
 * Also reports errors by the codes below, end of stream, and an int flag exchange.
 */
package com.bralefen.video_render;

import java.nio.ByteBuffer;

public interface IVideoRecordListener {
    void onCapEs(ByteBuffer streamBuffer, int streamSize, long ts, long dts,int nalu_type);

    void onError(int type);

    void onEof();

    int onFlag(int flag);

    // error type
    int ERROR_CAP_H264_AAC_ERR = 0;
    int ERROR_OPEN_RECORDER_ERR = 1;
    int ERROR_RECORDER_ERR = 2;
}
