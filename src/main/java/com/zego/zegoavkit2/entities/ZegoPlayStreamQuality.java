/*
 * Plain holder of a played stream's quality report with only public fields and no checks. Every
 * figure is whatever the engine or caller writes, and any field left unset stays 0, 0.0 or false.
 */
package com.zego.zegoavkit2.entities;

/** Quality figures of a played stream, reported by the engine. */
public class ZegoPlayStreamQuality {
    /** 0 excellent .. 3 bad. */
    public int quality;
    public double vnetFps;
    public double vdecFps;
    public double vkbps;
    public double anetFps;
    public double adecFps;
    public double adjFps;
    public double arndFps;
    public double akbps;
    public double audioBreakRate;
    public double videoBreakRate;
    public int rtt;
    /** Lost packets, 0..255. */
    public int pktLostRate;
    public int delay;
    public int peerToPeerDelay;
    public int peerToPeerPktLostRate;
    /**
     * False by default, so a fresh object reads as not hardware-decoded until this field is set.
     */
    public boolean isHardwareVdec;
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
