package com.zego.zegoavkit2.mixstream;

/** Result of a mix request. */
public interface IZegoMixStreamExCallback {
    void onMixStreamExConfigUpdate(int errorCode, String mixStreamID, ZegoMixStreamResultEx result);
}
