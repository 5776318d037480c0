// Stand-in for the native live/video player engine: plays through android.media.MediaPlayer.
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A player for a live stream or a video file. The caller sets a data source with options, a
 * display or a surface, and its listeners; prepareAsync then opens the source and start plays it.
 * Events come back through the IQHVCPlayer listeners with this player's id.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced {
    /**
     * Option keys read by setDataSource: the mute entry counts only as a Boolean and the position
     * entry only as a Number; a value of any other type is ignored.
     */
    private static final String OPTION_MUTE = "com.qihoo.videocloud.QHVCPlayer.mute";
    private static final String OPTION_POSITION = "com.qihoo.videocloud.QHVCPlayer.position";
    /**
     * The progress task posts itself again after this many milliseconds, so a progress listener
     * gets about two calls per second while playing.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;
    /**
     * Shared by every player in the process; getAndIncrement gives each new player a distinct id
     * counting up from 1, even when players are built on different threads.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mPlayerId = sNextId.getAndIncrement();
    /**
     * Bound to the main looper, so the progress task and its listener calls run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A new MediaPlayer replaces this on each prepareAsync; every callback compares its player
     * with this field to drop events from one that was replaced or released.
     */
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    /**
     * Milliseconds to seek to once prepared; seekTo also stores its position here while the player
     * is not yet prepared.
     */
    private int mStartPosition;
    private boolean mMute;
    private boolean mPaused;
    private boolean mPrepared;
    /**
     * When set, the MediaPlayer gets no surface, but mSurface is kept so it can be handed back
     * later.
     */
    private boolean mRenderDisabled;
    /**
     * Owned by this player: released when setSurface replaces it or on release.
     */
    private Surface mSurface;
    private ILiveCloudDisplay mDisplay;

    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnBufferingEventListener mOnBufferingEventListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private onProgressChangeListener mOnProgressChangeListener;

    /**
     * Fields are read again on each run, so the chain ends by itself once the player is gone,
     * unprepared or paused; start posts it again.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mp = mMediaPlayer;
            if (mp == null || !mPrepared || mPaused) {
                return;
            }
            onProgressChangeListener l = mOnProgressChangeListener;
            if (l != null) {
                try {
                    // getCurrentPosition and getDuration can throw when the MediaPlayer is in the
                    // wrong state; the tick is skipped but the chain goes on.
                    l.onProgressChange(mPlayerId, mp.getCurrentPosition(), mp.getDuration());
                } catch (IllegalStateException ignored) {
                }
            }
            // Posts again even with no listener, so a listener set later still gets updates.
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public QHVCPlayer(Context context) {
    }

    /** The engine loads nothing ahead of the first player. */
    public static void preLoad() {
    }

    /**
     * The int id is widened to long.
     */
    public long getPlayerId() {
        return mPlayerId;
    }

    /**
     * type and bizName are not used. The start position goes back to 0 so a new source does not
     * inherit the old one; mute keeps its earlier value when the option is absent. Example:
     * position 15000L gives intValue 15000, a seek to 15 s after prepare.
     */
    public void setDataSource(int type, String url, String bizName, Map<String, Object> options) {
        mUrl = url;
        mStartPosition = 0;
        if (options != null) {
            Object mute = options.get(OPTION_MUTE);
            if (mute instanceof Boolean) {
                mMute = (Boolean) mute;
            }
            Object position = options.get(OPTION_POSITION);
            if (position instanceof Number) {
                mStartPosition = ((Number) position).intValue();
            }
        }
    }

    public void setDataSource(int type, String url, Map<String, Object> options) {
        setDataSource(type, url, null, options);
    }

    /**
     * A preview of a live stream (sourceUrl names the stream the preview belongs to), or a live
     * stream by its name, channel and signature: the stand-in opens the second argument as the url.
     */
    public void setDataSource(int type, String url, String bizName, String sourceUrl, Map<String, Object> options) {
        setDataSource(type, url, bizName, options);
    }

    /**
     * The display learns the player's id through setHandle.
     */
    public void setDisplay(ILiveCloudDisplay display) {
        mDisplay = display;
        if (display != null) {
            display.setHandle(mPlayerId);
        }
    }

    /** The surface the pictures go to; null takes it away. */
    public void setSurface(String from, SurfaceTexture surfaceTexture) {
        // The new surface goes to the MediaPlayer before the old one is released, so the player is
        // moved off the old surface before it goes away.
        Surface old = mSurface;
        mSurface = surfaceTexture == null ? null : new Surface(surfaceTexture);
        if (mMediaPlayer != null && !mRenderDisabled) {
            mMediaPlayer.setSurface(mSurface);
        }
        if (old != null) {
            old.release();
        }
    }

    /** The picture fills the surface it is given, so the viewport needs no work of its own. */
    public void setSurfaceViewport(int x, int y, int width, int height) {
    }

    /**
     * Disabling clears the MediaPlayer's surface but keeps mSurface; enabling hands mSurface back.
     */
    public void disableRender(boolean disable) {
        mRenderDisabled = disable;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(disable ? null : mSurface);
        }
    }

    /**
     * Opens the source; OnPreparedListener follows when it can be played, OnErrorListener when it
     * cannot.
     */
    public void prepareAsync() {
        // A fresh MediaPlayer is built each time after the previous one is released, so
        // prepareAsync can be called again to reopen after stop or an error.
        releasePlayer();
        mPrepared = false;
        mPaused = false;
        final MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (player != mMediaPlayer) {
                    return;
                }
                mPrepared = true;
                // Applied here because the new MediaPlayer starts at full volume whatever mute was
                // set before.
                applyMute();
                // Seeks before OnPreparedListener runs, so a start from that callback plays from
                // the stored position; 0 or less means no seek.
                if (mStartPosition > 0) {
                    player.seekTo(mStartPosition);
                }
                OnPreparedListener l = mOnPreparedListener;
                if (l != null) {
                    l.onPrepared();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // Returning false, also when there is no error listener, lets MediaPlayer go on to
                // its completion callback.
                return player == mMediaPlayer && reportError(what, extra);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                OnCompletionListener l = mOnCompletionListener;
                if (player == mMediaPlayer && l != null) {
                    l.onCompletion(mPlayerId);
                }
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                OnSeekCompleteListener l = mOnSeekCompleteListener;
                if (player == mMediaPlayer && l != null) {
                    l.onSeekComplete(mPlayerId);
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                OnVideoSizeChangedListener l = mOnVideoSizeChangedListener;
                if (player == mMediaPlayer && l != null) {
                    l.onVideoSizeChanged(mPlayerId, width, height);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                // Only buffering start and end and the first rendered frame are forwarded; every
                // event of the current player is reported as handled.
                if (player != mMediaPlayer) {
                    return false;
                }
                OnBufferingEventListener b = mOnBufferingEventListener;
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && b != null) {
                    b.onBufferingStart(mPlayerId);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && b != null) {
                    b.onBufferingStop(mPlayerId);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    postInfo(INFO_RENDER_FIRST_FRAME, 0);
                }
                return true;
            }
        });
        // The same percent goes to both the buffering event listener and the buffering update
        // listener.
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                OnBufferingEventListener b = mOnBufferingEventListener;
                if (player == mMediaPlayer && b != null) {
                    b.onBufferingProgress(mPlayerId, percent);
                }
                OnBufferingUpdateListener u = mOnBufferingUpdateListener;
                if (player == mMediaPlayer && u != null) {
                    u.onBufferingUpdate(mPlayerId, percent);
                }
            }
        });
        // A bad url or a failed call is reported at once on the calling thread, before
        // prepareAsync returns, with MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
        try {
            mp.setDataSource(mUrl);
            if (mSurface != null && !mRenderDisabled) {
                mp.setSurface(mSurface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Ignored until prepared, so start belongs in or after onPrepared. Each call, a resume from
     * pause included, posts INFO_LIVE_PLAY_START.
     */
    public void start() {
        MediaPlayer mp = mMediaPlayer;
        if (mp == null || !mPrepared) {
            return;
        }
        mp.start();
        mPaused = false;
        if (mDisplay != null) {
            mDisplay.startRender();
        }
        postInfo(INFO_LIVE_PLAY_START, 0);
        // Removing first keeps a single progress chain when start is called twice.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    public void pause() {
        MediaPlayer mp = mMediaPlayer;
        if (mp != null && mPrepared && mp.isPlaying()) {
            mp.pause();
        }
        // Set even when nothing was playing; the progress chain ends at its next run.
        mPaused = true;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isPlaying() {
        MediaPlayer mp = mMediaPlayer;
        return mp != null && mPrepared && mp.isPlaying();
    }

    /**
     * 0 until prepared; getDuration works the same way.
     */
    public int getCurrentPosition() {
        MediaPlayer mp = mMediaPlayer;
        return mp != null && mPrepared ? mp.getCurrentPosition() : 0;
    }

    public int getDuration() {
        MediaPlayer mp = mMediaPlayer;
        return mp != null && mPrepared ? mp.getDuration() : 0;
    }

    /**
     * Before prepare the position waits in mStartPosition, but a later setDataSource resets it to
     * 0.
     */
    public void seekTo(int position) {
        MediaPlayer mp = mMediaPlayer;
        if (mp != null && mPrepared) {
            mp.seekTo(position);
        } else {
            mStartPosition = position;
        }
    }

    public void setMute(boolean mute) {
        mMute = mute;
        applyMute();
    }

    public void stop() {
        stop(0);
    }

    /**
     * mode is not used. The MediaPlayer is stopped but kept; with mPrepared false, start does
     * nothing until prepareAsync builds a new one.
     */
    public void stop(int mode) {
        MediaPlayer mp = mMediaPlayer;
        mHandler.removeCallbacks(mProgressTask);
        if (mp != null && mPrepared) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        mPrepared = false;
        if (mDisplay != null) {
            mDisplay.stopRender();
        }
    }

    /**
     * Listeners, url and display stay set, but the surface is gone, so a later play needs
     * setSurface again.
     */
    public void release() {
        mHandler.removeCallbacks(mProgressTask);
        releasePlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public void setOnBufferingEventListener(OnBufferingEventListener l) {
        mOnBufferingEventListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnProgressChangeListener(onProgressChangeListener l) {
        mOnProgressChangeListener = l;
    }

    /** The stand-in decodes no audio for the app. */
    public void setOnAudioPCMListener(OnAudioPCMListener l) {
    }

    /** The stand-in reads no SEI from the stream. */
    public void setOnSeiMetaListener(IQHVCPlayer.OnSeiMetaListener l) {
    }

    /** The stand-in decodes no audio, so it measures no volume. */
    public void setOnAudioVolumeListener(OnAudioVolumeListener l, long intervalMs) {
    }

    /** The stand-in reads no SEI from the stream. */
    public void setOnCustomizeSeiMetaListener(OnCustomizeSeiMetaListener l) {
    }

    private void applyMute() {
        MediaPlayer mp = mMediaPlayer;
        if (mp != null) {
            // Both channels go to 0 when muted and to 1 otherwise.
            float v = mMute ? 0f : 1f;
            mp.setVolume(v, v);
        }
    }

    /**
     * Clearing mPrepared makes start and the getters ignore the failed player; the result is the
     * listener's answer, or false without one.
     */
    private boolean reportError(int what, int extra) {
        mPrepared = false;
        OnErrorListener l = mOnErrorListener;
        return l != null && l.onError(mPlayerId, what, extra);
    }

    /**
     * Calls the listener at once on the current thread.
     */
    private void postInfo(int what, int extra) {
        OnInfoListener l = mOnInfoListener;
        if (l != null) {
            l.onInfo(mPlayerId, what, extra);
        }
    }

    private void releasePlayer() {
        MediaPlayer mp = mMediaPlayer;
        // The field is cleared before release, so any late callback from the old player fails the
        // identity check.
        mMediaPlayer = null;
        mPrepared = false;
        if (mp != null) {
            try {
                mp.release();
            } catch (Exception ignored) {
            }
        }
    }
}
