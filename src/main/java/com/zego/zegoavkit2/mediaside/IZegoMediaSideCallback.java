package com.zego.zegoavkit2.mediaside;

import java.nio.ByteBuffer;

/** Side data (SEI) that came with a played stream. */
public interface IZegoMediaSideCallback {
    void onRecvMediaSideInfo(String streamID, ByteBuffer data, int dataLen);
}
