package com.bralefen.kmusic.helper;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

import java.io.File;
import java.io.IOException;

/**
 * Karaoke player of a live room. A file is played with Android's MediaPlayer after the host
 * screen has readied its audio for it (KMusicController.onPrepareMusic); the host also reports
 * the end or failure of its own KTV playback here, and hands back its playback state when the
 * screen resumes.
 */
public class KMusicPlayer {

    private static final String TAG = "KMusicPlayer";

    /** What the host screen does for the player: tone, gains, effects, recording and KTV. */
    public interface KMusicController {
        void onToneChanged(float progress);

        void onRightGainChanged(float progress);

        void onEffectChanged(int effectTypeValue);

        void onMuteStreamEndSoundChanged(boolean muteStreamEndSound);

        void onLeftGainChanged(float progress);

        void onSongInfo(String songId, String tag);

        void onStopKtv();

        void onStopRecord(boolean isStop);

        void onStartRecord(String lyricsPath);

        /** 0 when the host is ready to play the file. */
        int onPrepareMusic(String musicPath);

        void seekTo(int currentTime);
    }

    private KMusicController controller;
    private MediaPlayer mediaPlayer;
    private String playingPath;

    public void setController(KMusicController controller) {
        this.controller = controller;
    }

    /** The host detaches itself with null when it goes away; playback of the player ends then. */
    public void setDelegate(KMusicController delegate) {
        this.controller = delegate;
        if (delegate == null) {
            release();
            playingPath = null;
        }
    }

    /**
     * Plays the file from startMs on; the lyrics shown with it are the menu's business, the
     * player does not read them. Returns false when the file is missing, the host could not
     * ready its audio, or the file cannot be opened.
     */
    public boolean play(final String path, String lyricsPath, int startMs) {
        release();
        playingPath = null;
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        if (controller != null && controller.onPrepareMusic(path) != 0) {
            return false;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            LivingLog.e(TAG, "play " + path + " failed: " + e);
            player.release();
            return false;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayComplete(path);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayError(path);
                return true;
            }
        });
        if (startMs > 0) {
            player.seekTo(startMs);
        }
        player.start();
        mediaPlayer = player;
        playingPath = path;
        return true;
    }

    /** The playback of path reached its end; a report for another file is ignored. */
    public void onPlayComplete(String path) {
        if (isCurrent(path)) {
            release();
            playingPath = null;
        }
    }

    /** The playback of path failed; a report for another file is ignored. */
    public void onPlayError(String path) {
        if (isCurrent(path)) {
            LivingLog.e(TAG, "playback failed: " + path);
            release();
            playingPath = null;
        }
    }

    /**
     * Takes over the host's playback state when the screen comes back: the file it plays, its
     * length and the current position. An empty path (the host plays nothing) changes nothing;
     * the player's own playback of that file is moved to the host's position when it lies
     * within the length.
     */
    public void resumePlay(String path, int durationMs, int positionMs) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!path.equals(playingPath)) {
            release();
        } else if (mediaPlayer != null && positionMs >= 0 && positionMs <= durationMs) {
            mediaPlayer.seekTo(positionMs);
        }
        playingPath = path;
    }

    private boolean isCurrent(String path) {
        return playingPath == null || path == null || path.equals(playingPath);
    }

    private void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
