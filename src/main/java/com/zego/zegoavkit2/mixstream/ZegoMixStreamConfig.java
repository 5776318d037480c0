package com.zego.zegoavkit2.mixstream;

/** A mix task: canvas size, encode settings, the input streams and the outputs (none stops the mix). */
public class ZegoMixStreamConfig {
    public int outputWidth;
    public int outputHeight;
    public int outputFps;
    public int outputBitrate;
    public int channels;
    public ZegoMixStreamInfo[] inputStreamList;
    public ZegoMixStreamOutput[] outputList;
}
