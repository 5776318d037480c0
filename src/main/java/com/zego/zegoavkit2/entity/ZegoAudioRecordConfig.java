package com.zego.zegoavkit2.entity;

/**
 * 音频录制配置项
 */

public final class ZegoAudioRecordConfig {
    /**
     * 音频数据采样率
     */
    public int sampleRate;
    /**
     * 用于配置启用混音的流的掩码
     */
    public int mask;
    /**
     * 音频数据声道数
     */
    public int channels;
}
