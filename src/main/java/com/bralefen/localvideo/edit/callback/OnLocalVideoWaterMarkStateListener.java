package com.bralefen.localvideo.edit.callback;

/**
 * Progress of putting the watermark on a local video: frames done out of the frame count, the
 * end, or a failure (its kind and the engine's code).
 */
public interface OnLocalVideoWaterMarkStateListener {

    void onProgress(int progress, int frameCount);

    void onSuccess();

    void onFailed(int failType, int code);
}
