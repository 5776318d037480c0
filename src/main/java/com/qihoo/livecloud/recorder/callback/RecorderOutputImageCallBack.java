package com.qihoo.livecloud.recorder.callback;

/**
 * A picture taken from the published video: its bytes, its format and its size.
 */
public interface RecorderOutputImageCallBack {

    void onOutputImage(byte[] data, int format, int width, int height);
}
