package com.zego.zegoavkit2.callback;

/** Recorded PCM audio with the channel it came from. */
public interface ZegoAudioRecordCallback2 {
    void onAudioRecordCallback(byte[] data, int sampleRate, int channelCount, int bitDepth, int channelIndex);
}
