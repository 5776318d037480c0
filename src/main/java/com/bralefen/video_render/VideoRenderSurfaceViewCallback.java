package com.bralefen.video_render;

/**
 * What a camera/playback render view tells its screen: gifts drawn, and (for those that listen)
 * frames, faces and face actions found.
 */
public interface VideoRenderSurfaceViewCallback {
    void onGiftEnd();

    void onGiftError();

    default void onFirstFrameAvailable() {
    }

    default void onFrameAvailable() {
    }

    default void onFaceUInfoCallback(String info) {
    }

    default void onGetFace(boolean found) {
    }

    default void onAction(boolean mouthOpened, boolean headLR, boolean headUD, boolean eyebrowUp, boolean eyeBlink) {
    }
}
