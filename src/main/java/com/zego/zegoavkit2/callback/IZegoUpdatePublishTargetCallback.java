package com.zego.zegoavkit2.callback;

/** Result of adding or deleting a publish target (relay address) of a stream. */
public interface IZegoUpdatePublishTargetCallback {
    void onUpdatePublishTargetState(int errorCode, String streamID);
}
