/*
 * Callbacks for an audio player being prepared, finishing and failing; onError gets the what and
 * extra codes.
 */
package com.dalvalor.listener;

/**
 * @desc：用于监听播放器状态，播放完毕，播放错误等情况
 */

public interface AudioPlayerListener {
    void onPrepared();

    void onCompletion();

    boolean onError(int what, int extra);
}
