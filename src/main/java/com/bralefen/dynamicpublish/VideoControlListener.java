package com.bralefen.dynamicpublish;

/**
 * Told how a video job of the publish plugin goes (prepare, compose, save): progress, success
 * with its result, or failure with a code.
 */
public interface VideoControlListener {
    void onProgress(String id, int total, int finish);

    void onSuccess(String id);

    void onFailed(String id, int code, int reason);
}
