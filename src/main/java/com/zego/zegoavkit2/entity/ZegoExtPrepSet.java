package com.zego.zegoavkit2.entity;

/**
 * 音频外部预处理设置
 */

public class ZegoExtPrepSet {
    /**
     * 采样率
     */
    public int sampleRate;
    /**
     * 声道数
     */
    public int channel;
    /**
     * 采样点数
     */
    public int samples;
    /**
     * 内部是否编码
     */
    public boolean encode;
}
