package com.qihoo.livecloud.hostin.sdk.event;

import java.nio.ByteBuffer;

/**
 * Where the app draws a remote user's video itself: the engine asks for a buffer of the frame's
 * size, fills it and hands it back with the user id. A negative index means no buffer is free and
 * the frame is dropped.
 */
public interface QHExternalRenderCallback {

    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, String uid, int width, int height, int stride);
}
