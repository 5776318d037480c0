package com.bralefen.video_render.widget;

/** Brightness of the face in the camera picture, measured while the detector runs. */
public interface BrightnessListener {
    void onBrightness(int brightness);

    /** A hint to show the host about the lighting. */
    void onMessage(String message);
}
