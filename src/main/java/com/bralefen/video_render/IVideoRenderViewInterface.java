package com.bralefen.video_render;

public interface IVideoRenderViewInterface {
    /**
     * Sentinel value used for a cancelled operation; it is negative so it cannot collide with
     * valid results.
     */
    int OGRE_CANCEL = -66666;

}
