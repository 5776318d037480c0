/*
 * Abstract base for capture sources that subclasses drive through init, start, stop and unInit,
 * pushing captured buffers and error codes to an optional InputCallBack.
 */
package com.qihoo.livecloud.recorder.input;

import android.content.Context;

import com.qihoo.livecloud.recorder.setting.MediaSettings;

public abstract class BaseInput {
    public static final int ERROR_AUDIO_INPUT_LENGTH = 0;// 录制长度异常-0
    public static final int ERROR_AUDIO_INPUT_EXCEPTION = 1;// 录制启动失败-1
    public static final int ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED = 3;// 蓝牙耳机重连-3

    protected MediaSettings inputSetting = null;
    protected InputCallBack mInputCallBack = null;

    public abstract boolean init(Context context, MediaSettings config);

    public abstract void unInit();

    public abstract void start();

    public abstract void stop();

    /**
     * Forwards only when a callback is set; with none, the buffer and timestamp are silently
     * discarded, so subclasses may produce data before setInputCallBack is called.
     */
    protected void doCallback(byte[] data, int inputLength, int timestamp) {
        if (mInputCallBack != null) {
            mInputCallBack.onInput(data, inputLength, timestamp);
        }
    }

    protected void doErrorCallBack(int errortype, int error) {
        if (mInputCallBack != null) {
            mInputCallBack.onError(errortype, error);
        }
    }

    /**
     * Passing null stops further delivery of both data and errors.
     */
    public void setInputCallBack(InputCallBack mInputCallBack) {
        this.mInputCallBack = mInputCallBack;
    }
}
