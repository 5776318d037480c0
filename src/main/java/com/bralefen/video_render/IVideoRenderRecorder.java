/*
 * Defines a recorder. It starts and stops a recording session and separately starts and stops
 * video encoding at a given size, bitrate, fps and gop. It takes AAC audio and its config data,
 * plus settings for offset, AAC style and encoder type, and reports the outcome to an
 * IVideoRenderRecorderListener.
 */
package com.bralefen.video_render;

import java.nio.ByteBuffer;

public interface IVideoRenderRecorder {
    void start(String snaps);

    void stop(boolean isSave, int flag);

    void startRecordVideo(int width, int height, int bitrate, int fps, int gop);

    void stopRecordVideo(boolean stopped);

    void onCapAudioAAC(ByteBuffer aacBuffer, int datalen, long pts, int flag);

    int onExtraReady(ByteBuffer confBuffer, int confdatalen);


    void setRecordOffsetY(int h);

    void setAACStyle(int aacStyle);

    void setEncoderType(int encodeType);

    void setListener(IVideoRenderRecorderListener l);
}
