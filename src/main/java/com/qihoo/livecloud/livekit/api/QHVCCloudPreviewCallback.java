/*
 * Receives preview frames as a byte buffer, with the encoder's width and height.
 */
package com.qihoo.livecloud.livekit.api;

public interface QHVCCloudPreviewCallback {

    /**
     * 注：在该回调函数中若提前释放底层资源，可能会导致虚拟摄像头工作异常
     *
     * @param i420_buf
     */
    void onPreviewFrame(byte[] i420_buf,int encoderWidth,int encoderHeight);
}
