package com.qihoo.livecloud.recorder.input;

/**
 * Captured data of an input (audio PCM, or camera frames with their size) and its errors.
 */
public interface InputCallBack {

    void onInput(byte[] data, int arg1, int arg2);

    void onError(int ret, int type);
}
