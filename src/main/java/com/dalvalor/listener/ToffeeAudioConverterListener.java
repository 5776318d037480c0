package com.dalvalor.listener;

/**
 * @desc：转音频的监听回调
 */

public interface ToffeeAudioConverterListener {

    /**
     * 音频转换完成
     *
     * @param success 转换是否成功
     */
    void onConvertFinished(boolean success, String path);

}
