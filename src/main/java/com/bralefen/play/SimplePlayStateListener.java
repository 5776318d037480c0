package com.bralefen.play;

/**
 * A play state listener whose callbacks do nothing; the first rendered frame is reported as
 * onFirstFrame. Callers override what they need.
 */
public class SimplePlayStateListener implements BralefenPlayView.OnPlayStateListener {

    public void onFirstFrame() {
    }

    @Override
    public void onRenderStart() {
        onFirstFrame();
    }

    @Override
    public void onError(int errcode, int subErr) {
    }

    @Override
    public void onProgress(int curProgress, int max) {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onPlayCompleted() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }
}
