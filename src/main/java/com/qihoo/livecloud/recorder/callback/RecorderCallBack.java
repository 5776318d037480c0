package com.qihoo.livecloud.recorder.callback;

import java.nio.ByteBuffer;

/**
 * Events of a publishing session: the scheduling result, state changes (with an error number on
 * failure), the stream sn and encoded audio.
 */
public interface RecorderCallBack {

    void scheduleCallback(int sessionId, int proto, String sn, String appKey, String mainAddr);

    void recorderState(int sessionId, int pubEvent, int param, String ctx);

    void snCallback(int sn, String sid);

    void onEncodedMessage(int encodeId, int type, ByteBuffer byteBuffer, int size, long pts);
}
