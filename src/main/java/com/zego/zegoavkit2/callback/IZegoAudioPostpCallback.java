package com.zego.zegoavkit2.callback;

import com.zego.zegoavkit2.entity.ZegoAudioFrame;

/** Processes the audio of a played stream before it is heard; returns the frame to use. */
public interface IZegoAudioPostpCallback {
    ZegoAudioFrame onAudioPostp(ZegoAudioFrame frame, String streamID);
}
