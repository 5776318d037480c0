package com.zego.zegoavkit2.callback;

/** Recorded PCM audio (older form, without the channel index). */
public interface ZegoAudioRecordCallback {
    void onAudioRecordCallback(byte[] data, int sampleRate, int channelCount, int bitDepth);
}
