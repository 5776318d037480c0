package com.zego.zegoavkit2.entity;

import java.nio.ByteBuffer;

/** One frame of audio passed through the pre/post-processing callbacks. */
public class ZegoAudioFrame {
    public int frameType;
    public int samples;
    public int bytesPerSample;
    public int channels;
    public int sampleRate;
    public double timeStamp;
    public int configLen;
    public int bufLen;
    public ByteBuffer buffer;
}
