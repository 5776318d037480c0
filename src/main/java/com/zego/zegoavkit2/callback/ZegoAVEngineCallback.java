package com.zego.zegoavkit2.callback;

/** The audio/video engine started or stopped. */
public interface ZegoAVEngineCallback {
    void onAVEngineStart();

    void onAVEngineStop();
}
