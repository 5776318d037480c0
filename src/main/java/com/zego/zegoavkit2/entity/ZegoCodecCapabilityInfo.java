package com.zego.zegoavkit2.entity;

/** One video codec the device offers, and whether it is done in hardware (1) or software (0). */
public class ZegoCodecCapabilityInfo {
    public int codecId;
    public int isHardware;
}
