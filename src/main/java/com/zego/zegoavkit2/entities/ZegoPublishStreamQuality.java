/*
 * Plain holder of the published stream's quality report, laid out like ZegoPlayStreamQuality but
 * with capture and encode figures instead of decode, render, break and delay ones. Fields left
 * unset stay 0, 0.0 or false.
 */
package com.zego.zegoavkit2.entities;

/** Quality figures of the published stream, reported by the engine. */
public class ZegoPublishStreamQuality {
    /** 0 excellent .. 3 bad. */
    public int quality;
    public double vcapFps;
    public double vencFps;
    public double vnetFps;
    public double vkbps;
    public double acapFps;
    public double anetFps;
    public double akbps;
    public int rtt;
    /** Lost packets, 0..255. */
    public int pktLostRate;
    public boolean isHardwareVenc;
    public int width;
    public int height;
    public double totalBytes;
    public double audioBytes;
    public double videoBytes;
    public double cpuAppUsage;
    public double cpuTotalUsage;
    public double memoryAppUsage;
    public double memoryTotalUsage;
    public double memoryAppUsed;
}
