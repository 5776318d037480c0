package com.bralefen.localvideo.edit.callback;

/**
 * Answer of a job on a local video (compose, save or delete a draft): its result, its progress,
 * or its failure with a message and the engine's codes.
 */
public interface ILocalVideoControlListener {

    void onSuccess(String result);

    void onFailed(String message, int code, int extra);

    void onProgress(String result, int progress, int total);
}
