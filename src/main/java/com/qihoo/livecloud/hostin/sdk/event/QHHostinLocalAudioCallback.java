/*
 * Contract for receiving microphone frames, which returns a byte array for each frame.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public interface QHHostinLocalAudioCallback {

    /**
     * 麦克风数据回调
     */
    byte[] onLocalAudioFrame(byte[] data, int length, int sampleRate, int channel);


}
