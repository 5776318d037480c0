/*
 * Warnings about one stream, identified by sn: player errors with code and context, and
 * first-frame timeouts.
 */
package com.bralefen.video_render;

public interface IWarningListener {
    void onPlayerError(String sn, int errorCode, long msgCtx);

    void onPlayerFirstFrameTimeout(String sn);
}
