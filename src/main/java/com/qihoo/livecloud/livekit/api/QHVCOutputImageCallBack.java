/*
 * Receives raw image bytes with their width, height and a format tag taken from the constants
 * below.
 */
package com.qihoo.livecloud.livekit.api;

public interface QHVCOutputImageCallBack {
    int RGBA       = 1;
    int NV21       = 2;

    /**
     * format: 1 = RGBA, 2 = NV21
     */
    void onOutputImage(byte[] data, int width, int height, int format);
}
