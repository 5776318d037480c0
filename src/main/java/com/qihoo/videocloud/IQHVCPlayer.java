package com.qihoo.videocloud;

/**
 * Player events. Every callback carries the id of the player it comes from.
 */
public interface IQHVCPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnInfoListener {
        void onInfo(int playerId, int what, int extra);
    }

    interface OnErrorListener {
        /** Returns true when the error was handled. */
        boolean onError(int playerId, int errno, int detail);
    }

    interface OnCompletionListener {
        void onCompletion(int playerId);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int playerId);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int playerId, int width, int height);
    }

    interface OnBufferingEventListener {
        void onBufferingStart(int playerId);

        void onBufferingStop(int playerId);

        void onBufferingProgress(int playerId, int progress);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int playerId, int percent);
    }

    interface onProgressChangeListener {
        void onProgressChange(int playerId, int currentTime, int duration);
    }

    /** Decoded audio of the stream. */
    interface OnAudioPCMListener {
    }

    /** SEI metadata carried in the stream. */
    interface OnSeiMetaListener {
    }

    /** The app's own SEI metadata carried in the stream. */
    interface OnCustomizeSeiMetaListener {
    }

    /** Stream start, sent through OnInfoListener. */
    int INFO_LIVE_PLAY_START = 2001;
    /** First frame drawn. */
    int INFO_RENDER_FIRST_FRAME = 2012;
}
