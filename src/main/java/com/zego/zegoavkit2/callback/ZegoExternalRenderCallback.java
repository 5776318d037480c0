package com.zego.zegoavkit2.callback;

import java.nio.ByteBuffer;

/** Buffer exchange with an outside renderer of the played video frames. */
public interface ZegoExternalRenderCallback {
    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, int width, int height, int stride, int timestamp);
}
