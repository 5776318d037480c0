package com.bralefen.gift.anim;

/**
 * Told when a playing gift animation reaches the moment its screenshot is to be taken.
 */
public interface AnimCaptureCallback {
    void onCapture();
}
