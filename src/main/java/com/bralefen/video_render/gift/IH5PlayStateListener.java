/*
 * Callback through which both gift surfaces report finished playback or an error code for a video.
 */
package com.bralefen.video_render.gift;

import com.bralefen.info.H5PlayVideoInfo;

public interface IH5PlayStateListener {
    public void onPlayCompleted(H5PlayVideoInfo videoInfo);

    public void onPlayError(H5PlayVideoInfo videoInfo, int code);
}
