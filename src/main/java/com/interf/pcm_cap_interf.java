package com.interf;

import java.nio.ByteBuffer;

/**
 * What a PCM source of the media engine hands its owner: the format once it is known, each block
 * of samples (size bytes, pts, flag) and errors.
 */
public interface pcm_cap_interf {
    void onPCMInfoReady(int channels, int sampleRate, int bitsPerSample);

    int onCapPCM(ByteBuffer buffer, int size, long pts, int flag);

    int onErr(int err);
}
