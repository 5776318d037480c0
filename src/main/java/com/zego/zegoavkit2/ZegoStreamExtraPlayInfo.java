package com.zego.zegoavkit2;

/** Extra information handed to the engine with a play request. */
public class ZegoStreamExtraPlayInfo {
}
