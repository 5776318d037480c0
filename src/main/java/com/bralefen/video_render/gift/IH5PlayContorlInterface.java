/*
 * Controls offered by both the H264 and WebM gift surfaces: matching a video, pausing, starting
 * and looping.
 */
package com.bralefen.video_render.gift;

import com.bralefen.info.H5PlayVideoInfo;

public interface IH5PlayContorlInterface {
    public boolean isSameVideo(H5PlayVideoInfo info);

    public int pause2();

    public int start2();

    public void setLooping(boolean looping);
}
