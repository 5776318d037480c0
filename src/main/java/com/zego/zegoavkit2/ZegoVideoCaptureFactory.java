package com.zego.zegoavkit2;

/** Makes the outside video source for a device id when the engine starts capturing, and drops it after. */
public abstract class ZegoVideoCaptureFactory {

    protected abstract ZegoVideoCaptureDevice create(String deviceId);

    protected abstract void destroy(ZegoVideoCaptureDevice device);
}
