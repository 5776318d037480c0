package com.interf;

import java.nio.ByteBuffer;

/**
 * What an audio encoder of the media engine hands its owner: each encoded AAC frame with its
 * capture time and a type / end flag, the encoder's extra data (its config), and errors.
 */
public interface audio_cap_interf {
    int onCapAAC(ByteBuffer buffer, int size, long pts, int type);

    int onExtraReady(ByteBuffer buffer, int size);

    default int onErr(int err) {
        return 0;
    }
}
