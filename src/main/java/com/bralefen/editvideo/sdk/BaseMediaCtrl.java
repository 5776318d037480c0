package com.bralefen.editvideo.sdk;

import android.media.MediaPlayer;

import com.utils.base.UrlAttr;

/**
 * Stand-in for the native media controller of the video-editing engine (not in this build): it
 * plays the source through android.media.MediaPlayer and reports to its UIInterface.
 */
public class BaseMediaCtrl {

    private MediaPlayer player;
    private UIInterface listener;
    private int mediaStyle;
    /** Seek and pause are only valid on a prepared player. */
    private boolean prepared;

    /** Opens the controller for a media style and codec style; 0 on success. */
    public int open(int mediaStyle, int codecStyle) {
        this.mediaStyle = mediaStyle;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            if (listener != null) {
                listener.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) {
                listener.onError(this, what, extra);
            }
            return true;
        });
        player.setOnSeekCompleteListener(mp -> {
            if (listener != null) {
                listener.onSeekComplete();
            }
        });
        return 0;
    }

    public void setListener(UIInterface listener) {
        this.listener = listener;
    }

    public int getMediaStyle() {
        return mediaStyle;
    }

    /** Plays the attribute's url (silent when the attribute says so). */
    public void play(UrlAttr attr) {
        if (player == null || attr == null) {
            return;
        }
        try {
            stop();
            player.setDataSource(attr.getUrl());
            float volume = attr.query_info().m_bIsSilence == 1 ? 0f : 1f;
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /** Stops what is playing; a new source can be given after it. */
    public void stop() {
        prepared = false;
        if (player != null) {
            player.reset();
        }
    }

    public void seekTo(int positionMs) {
        if (player != null && prepared) {
            player.seekTo(positionMs);
        }
    }

    public void pause() {
        if (player != null && prepared) {
            player.pause();
        }
    }

    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
