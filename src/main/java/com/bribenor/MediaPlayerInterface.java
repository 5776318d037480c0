/*
 * Adapts the platform MediaPlayer to the player interface that Video2BaseSurface drives. Calls go
 * straight to the player, and the player's prepared, completion, error and size events are passed
 * to whatever listener is set at the time. Every method that touches the player first checks it
 * for null, so after release those calls do nothing or return false.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * The player of a Video2BaseSurface backed by the platform's MediaPlayer: it decodes a local or
 * remote video into the surface's texture and reports its state to the surface's listener.
 */
public class MediaPlayerInterface implements Video2BaseSurface.PlayerInterface {

    private MediaPlayer player = new MediaPlayer();
    private Video2BaseSurface.PlayerListener listener;
    private Surface surface;
    private boolean looping;

    public MediaPlayerInterface() {
        // The callbacks read the listener field when they fire, so setListener may be called after
        // construction.
        player.setOnPreparedListener(p -> {
            if (listener != null) {
                listener.onPrepared();
            }
        });
        player.setOnCompletionListener(p -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        // With no listener this returns false, which the platform treats as an unhandled error and
        // follows with the completion callback.
        player.setOnErrorListener((p, what, extra) -> listener != null && listener.onError(what, extra));
        player.setOnVideoSizeChangedListener((p, width, height) -> {
            if (listener != null) {
                listener.onVideoSizeChanged(width, height);
            }
        });
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void pause() {
        // Pauses only while playing, so a pause before start or after the end never reaches the
        // player.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean setDataSource(String url) {
        if (player == null || url == null) {
            return false;
        }
        try {
            player.setDataSource(url);
            // Applies the flag kept by setLooping, so looping that was set before the source was
            // given still holds.
            player.setLooping(looping);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started: nothing to stop
            }
        }
    }

    @Override
    public void prepareAsync() {
        if (player != null) {
            player.prepareAsync();
        }
    }

    /** Plays the video again from its start. */
    @Override
    public void restart() {
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    @Override
    public boolean setSurface(SurfaceTexture surfaceTexture) {
        if (player == null) {
            return false;
        }
        if (surface != null) {
            // The Surface made for the last texture is owned here and released before a new one
            // replaces it; a null texture clears the player's output.
            surface.release();
        }
        surface = surfaceTexture == null ? null : new Surface(surfaceTexture);
        player.setSurface(surface);
        return true;
    }

    @Override
    public void setListener(Video2BaseSurface.PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** Frees the player; it cannot play again. */
    public void release() {
        listener = null;
        if (player != null) {
            player.release();
            // The player is set to null after release, so every later call skips it.
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
