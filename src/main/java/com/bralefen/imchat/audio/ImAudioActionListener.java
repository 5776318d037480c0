package com.bralefen.imchat.audio;

/**
 * Gestures of the private-chat record button, reported by ImRecordView.
 */
public interface ImAudioActionListener {
    void actionDown();

    void actionLongClick();

    /**
     * out is true while the finger is outside the button (lifting then cancels).
     */
    void actionMove(boolean out);

    void actionUp();

    void actionCancel();
}
