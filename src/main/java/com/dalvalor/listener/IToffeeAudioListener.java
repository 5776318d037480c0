/*
 * Callbacks for an audio source: the file is ready, the path changes, audio starts and ends, and
 * each chunk of data arrives with its length and timestamps.
 */
package com.dalvalor.listener;

import java.nio.ByteBuffer;

public interface IToffeeAudioListener {

    void onFileReady(String audioPath);

    void onAudioPathChanged(String path);

    void onAudioStart();

    void onAudioEnd();

    void onAudioData(ByteBuffer original_bytes, int length, long presentationTimeUs, int audio_timeStamp_ms);


}
