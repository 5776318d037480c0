package com.zego.zegoavkit2.callback;

/** The network type changed. */
public interface ZegoNetTypeCallback {
    void onNetTypeChange(int netType);
}
