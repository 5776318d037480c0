package com.qihoo.videocloud;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.util.Map;

/**
 * The player as the app's screens hold it: its controls, the IQHVCPlayer listeners, and the
 * stream's SEI metadata and audio volume.
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    /** SEI metadata of the stream, as it is read. */
    interface OnSeiMetaListener extends IQHVCPlayer.OnSeiMetaListener {
        void onSeiMeta(int handle, long timestamp, byte[] data);
    }

    /** The volume of the stream's audio, reported every interval. */
    interface OnAudioVolumeListener {
        void onAudioVolume(int handle, int volume);
    }

    /** A video file or stream by its url. */
    void setDataSource(int type, String url, Map<String, Object> options);

    /** A live stream by its stream name, channel and pull signature. */
    void setDataSource(int type, String sn, String channel, String usign, Map<String, Object> options);

    void setDisplay(ILiveCloudDisplay display);

    void prepareAsync();

    void start();

    void pause();

    boolean isPaused();

    boolean isPlaying();

    void seekTo(int position);

    void setMute(boolean mute);

    int getCurrentPosition();

    int getDuration();

    void stop();

    void release();

    void setOnPreparedListener(OnPreparedListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener l);

    void setOnProgressChangeListener(onProgressChangeListener l);

    /** An IQHVCPlayerAdvanced.OnSeiMetaListener is told each SEI message. */
    void setOnSeiMetaListener(IQHVCPlayer.OnSeiMetaListener l);

    void setOnAudioVolumeListener(OnAudioVolumeListener l, long intervalMs);
}
