package com.qihoo.livecloud.hostin.sdk.event;

/** Receives mixed PCM audio frames of the co-host (link) session. */
public interface QHHostinAudioFrameCallback {
    void onAudioFrame(byte[] audioData, int sampleRate, int numOfChannels, int bitDepth);
}
