package com.bralefen.detail.refactor;

/** Told each time a link (co-host) video window has drawn a new frame. */
public interface OnLinkUpdateFrameListener {
    void onUpdateFrame();
}
