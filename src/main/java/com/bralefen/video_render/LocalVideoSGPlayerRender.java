package com.bralefen.video_render;

/** The local-video player's (short-video editing) events, as a render item reports them. */
public class LocalVideoSGPlayerRender {

    public interface PlayListener {
        void onPrepared();

        void onPlayStarted();

        /** The playing position, in ms. */
        void onPlayingTimeChanged(long playingTime);

        void onPlayCompleted();
    }
}
