package com.bralefen.video_render.base;

/** The camera picture is blurred to protect the host (no face in view), and clear again. */
public interface BeautyProtectCallback {
    void onBlurStarted();

    void onBlurStoped();
}
