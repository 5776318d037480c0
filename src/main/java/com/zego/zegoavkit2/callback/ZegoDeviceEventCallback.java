package com.zego.zegoavkit2.callback;

/** A capture device (camera, microphone) failed. */
public interface ZegoDeviceEventCallback {
    void onDeviceError(String deviceName, int errorCode);
}
