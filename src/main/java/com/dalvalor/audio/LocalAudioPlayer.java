/*
 * Wraps one MediaPlayer for playing a music file. A prepared flag guards each call the player
 * would reject before preparation. The expected order is setDataSource, then prepare, then start.
 * A seekTo made earlier is stored and applied inside prepare, before the listener's onPrepared
 * runs. Completion and error events go to the listener when one is set.
 */
package com.dalvalor.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalvalor.listener.AudioPlayerListener;

import java.io.IOException;

/**
 * Plays the picked music of a short video from its file: a seek asked before the player is
 * prepared is kept and made once it is; the listener hears prepared, completion and errors.
 */
public class LocalAudioPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private AudioPlayerListener listener;
    private boolean prepared;
    /**
     * Seek to apply on prepare, with -1 meaning none; a later seekTo before prepare overwrites an
     * earlier one.
     */
    private int pendingSeekMs = -1;

    public LocalAudioPlayer(Context context) {
        player.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        // With no listener, the error counts as unhandled (false), so MediaPlayer then calls the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> listener != null && listener.onError(what, extra));
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    public void prepare() throws IOException {
        player.prepare();
        // Set before the pending seek, so later calls take the prepared path.
        prepared = true;
        if (pendingSeekMs >= 0) {
            player.seekTo(pendingSeekMs);
            pendingSeekMs = -1;
        }
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            pendingSeekMs = ms;
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void release() {
        // Cleared first, so start, pause and the getters never reach the released player.
        prepared = false;
        player.release();
    }
}
