package com.bralefen.video.callback;

/** A screen that holds a video detail page gives its player side. */
public interface VideoPlayManagerProvider {
    VideoPlayManager getVideoPlayManager();
}
