package com.bralefen.video_render;

import java.nio.ByteBuffer;

/** Audio of the live being recorded: captured PCM in, mixed AAC out. */
public interface RenderRecorderListener {
    void onCapAudioPCM(int numChannels, int sampleRate, ByteBuffer buffer, long presentationTimeUs,
                       int bitsPerSample, int requiredSamplesPerChannel, int bitsPerSampleTotal);

    void onCapAudioPCM(byte[] data, int size, int sampleRate, int bitsPerSample);

    void onExtraReady(ByteBuffer extra, int size);

    void onCapAudioAAC(ByteBuffer aac, int size, long pts, int rcvLen);
}
