package com.zego.zegoavkit2.callback;

/** The audio output route changed (speaker, earpiece, headset, bluetooth). */
public interface ZegoAudioRouteCallback {
    void onAudioRouteChange(int audioRouteType);
}
