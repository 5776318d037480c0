package com.bralefen.video_render.plugin;

/** Result of opening a face effect on the camera. */
public interface UseFaceUListener {
    void onResult(boolean isSuccess, int models, String action, String path);
}
