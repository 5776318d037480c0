package com.bralefen.effvideo;

/**
 * What the recording screen does for its control panel: the camera switch (offered once the
 * camera is open), pausing and resuming the recording, and the state the panel's buttons follow
 * (the record control stays hidden while the countdown runs, and shows for a mirrored preview).
 */
public interface LiveControlListener {
    boolean isCameraOpened();

    void togglePause();

    void switchCamera();

    boolean isTimerRunning();

    boolean isPreviewMirrored();
}
