package com.bralefen.gift.anim;

/**
 * Told when a playing gift animation reaches the moment its screenshot is to be taken, and when
 * the player starts or pauses the recording of it. The players name the moment differently
 * (onCapture, onBestCaptureTime, onGiftBestTime); all lead to onCapture. A listener overrides
 * only what it acts on.
 */
public interface AnimCaptureCallback {
    default void onCapture() {
    }

    default void onBestCaptureTime() {
        onCapture();
    }

    default void onGiftBestTime() {
        onCapture();
    }

    default void startCapture() {
    }

    default void pauseCapture() {
    }
}
