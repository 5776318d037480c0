package com.bralefen.video.callback;

/** Controls of the page's video player (positions in milliseconds). */
public interface VideoPlayCallback {

    boolean isPlaying();

    boolean isPrepared();

    void start(int position);

    void pause();

    void seekTo(int position);

    /** Plays again from the start; ended tells that the last play ran to the end. */
    void replay(boolean ended);
}
