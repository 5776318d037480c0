package com.bralefen.imchat.audio;

/**
 * Tells the chat screen that a voice recording is about to start.
 */
public interface ImRecordCallback {
    void onReadyRecord();
}
