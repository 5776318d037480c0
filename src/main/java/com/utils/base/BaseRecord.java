// Stand-in for the native media recorder (muxing encoded video and audio into a file), which is not in this build: it cannot be started.
package com.utils.base;

import java.nio.ByteBuffer;

/**
 * The media engine's recorder: after init with a listener and begin with the target's settings
 * (UrlAttr), encoded video (onCapEs), audio (onCapAAC, after set_extra) and the end (cap_eof)
 * go into the file; the listener hears completion or errors. The engine is not part of this
 * build, so init refuses (-1) and nothing is written.
 */
public class BaseRecord {

    public static final int ERROR_NO_ENGINE = -1;

    public interface record_listen {
        void onRecordComplete();

        void onRecordErr(int errCode, int errSub);
    }

    private record_listen listener;

    public int init(record_listen listener) {
        this.listener = listener;
        return ERROR_NO_ENGINE;
    }

    public int begin(int type, UrlAttr attr) {
        return ERROR_NO_ENGINE;
    }

    public int onCapEs(ByteBuffer data, int size, long pts, long dts, int flag) {
        return ERROR_NO_ENGINE;
    }

    public int onCapAAC(ByteBuffer data, int offset, int size, long pts, int flag) {
        return ERROR_NO_ENGINE;
    }

    public void set_extra(ByteBuffer data, int size) {
    }

    public void cap_eof() {
    }

    public void release() {
        listener = null;
    }
}
