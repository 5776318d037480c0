package com.interf;

import java.nio.ByteBuffer;

/**
 * What a video encoder of the media engine hands its owner: each encoded frame (elementary
 * stream data with its pts, dts and flags), flag changes, errors and the end of the stream.
 */
public interface video_cap_interf {
    int onCapEs(ByteBuffer frame, int length, long pts, long dts, int flag);

    int onEof();

    int onFlag(int flag);

    int onErr(int err);
}
