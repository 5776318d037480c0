/*
 * Plays a gift video through a QHVCPlayer that draws into the SurfaceTexture passed in through
 * setSurface. openUrl and initWithListener give the inner playerInterface to the base class
 * through initWithUrl or init, and calls on that interface drive the player. setDataSource creates
 * and configures the player and attaches the listener fields, prepareAsync and start follow, and
 * stop or release end in releasePlayer. Player callbacks go to the PlayerListener set through
 * setListener, while surfaceListener turns base-surface state changes into completion or error
 * reports for the IH5PlayStateListener. The looping, started, paused, size and mute fields are
 * shared between the outer class and its anonymous helpers.
 */
package com.bralefen.video_render.gift;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.info.H5PlayVideoInfo;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.video_render.player.QHVCPlayerCache;
import com.bralefen.video_render.utils.PPIOH264Manager;
import com.bribenor.Video2BaseSurface;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.QHVCPlayer;

import java.util.HashMap;
import java.util.Map;

public class H264VideoBaseSurface extends Video2BaseSurface implements ILiveCloudDisplay, IH5PlayContorlInterface {
    /**
     * Read by completionListener: when true, the end of playback seeks to 0 instead of reporting
     * completion. releasePlayer resets it to false.
     */
    private boolean looping = false;
    /**
     * Created lazily in initPlayer and set to null by releasePlayer, so every use outside
     * onCompletion checks for null.
     */
    private QHVCPlayer player;
    private Context context = null;
    private Handler handler = null;
    /**
     * Set through playerInterface.setListener and cleared in release.
     */
    private PlayerListener playerListener;
    /**
     * Kept so that info code 2010 can reapply it later. Released and cleared in release.
     */
    private SurfaceTexture surfaceTexture = null;
    /**
     * Last size from videoSizeListener, used as the viewport for every setSurface call. It stays 0
     * until the first size event.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Set by prepareDataSource and cleared by releasePlayer. pause is ignored while it is false.
     */
    private boolean started = false;
    private boolean paused = false;


    /**
     * Status 0 is reported as completion and any other status as an error carrying the error code,
     * both with the current videoInfo.
     */
    private Video2BaseSurface.Video2BaseSurfaceListener surfaceListener = new Video2BaseSurface.Video2BaseSurfaceListener() {

        @Override
        public void onFirstFrame() {
        }

        @Override
        public void onVideoStateChanged(Video2BaseSurface handle, int status, int error) {
            if (status != 0) {
                LogManagerLite.getInstance().d("gift show error=" + error);
                if (playStateListener != null) {
                    playStateListener.onPlayError(videoInfo, error);
                }
            } else {
                if (playStateListener != null) {
                    playStateListener.onPlayCompleted(videoInfo);
                }
            }
        }
    };

    /**
     * Each call maps onto the player field, which is null before setDataSource and after stop.
     */
    private PlayerInterface playerInterface = new PlayerInterface() {
        // Remembered so restart can reopen the same source.
        private String dataSource = null;

        @Override
        public void setLooping(boolean looping) {
            H264VideoBaseSurface.this.looping = looping;
        }

        @Override
        public boolean setSurface(SurfaceTexture surfaceTexture) {
            // Stored even when no player exists yet.
            H264VideoBaseSurface.this.surfaceTexture = surfaceTexture;
            try {
                if (player != null) {
                    player.setSurfaceViewport(0, 0, videoWidth, videoHeight);
                    player.setSurface("h264", surfaceTexture);
                }
            } catch (Exception e) {
                LivingLog.d("H264VideoBaseSurface", "setSurface", e);
            }
            return false;
        }

        @Override
        public void setListener(PlayerListener listener) {
            playerListener = listener;
        }

        @Override
        public boolean setDataSource(String path) {
            this.dataSource = path;
            return prepareDataSource(path);
        }

        @Override
        public void prepareAsync() {
            if (player != null) {
                player.prepareAsync();
            }
        }

        @Override
        public void start() {
            if (player != null) {
                player.start();
                // start leaves started untouched, so pause still needs a prior setDataSource.
                paused = false;
            }
        }

        @Override
        public void pause() {
            // Pausing before a source is prepared, or while already paused, does nothing.
            if (started == false || paused == true) {
                return;
            }
            if (player != null) {
                player.pause();
                paused = true;
            }
        }

        @Override
        public void stop() {
            // Frees the player entirely. Playing again needs setDataSource and prepareAsync.
            releasePlayer();
        }

        @Override
        public void reset() {
            if (player != null) {
            }
        }

        @Override
        public void restart() {
            // releasePlayer forces looping to false, so the flag is saved and restored across the
            // rebuild.
            boolean wasLooping = H264VideoBaseSurface.this.looping;
            releasePlayer();
            H264VideoBaseSurface.this.looping = wasLooping;
            setDataSource(dataSource);
            if (player != null) {
                player.prepareAsync();
            }
        }
    };

    private IQHVCPlayer.OnPreparedListener preparedListener = new IQHVCPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (playerListener != null) {
                playerListener.onPrepared();
            }
        }
    };

    private IQHVCPlayer.OnInfoListener infoListener = new IQHVCPlayer.OnInfoListener() {
        @Override
        public void onInfo(int arg0, int arg1, int arg2) {
            // Only the second argument is inspected. Code 2010 reapplies the stored texture with
            // the "query" command, and code 2014 sends "pause" with no texture.
            switch (arg1) {
                case 2010:
                {
                    if (surfaceTexture != null) {
                        updateSurface("query", surfaceTexture);
                    }
                }
                break;
                case 2014: {
                    updateSurface("pause", null);
                }
                break;
                default:
                    break;
            }
        }
    };

    private IQHVCPlayer.OnBufferingEventListener bufferingListener = new IQHVCPlayer.OnBufferingEventListener() {
        @Override
        public void onBufferingStart(int arg0) {
        }

        @Override
        public void onBufferingStop(int arg0) {
        }

        @Override
        public void onBufferingProgress(int arg0, int arg1) {
        }
    };

    private IQHVCPlayer.OnCompletionListener completionListener = new IQHVCPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(int arg0) {
            // A looping video restarts from position 0 and playerListener is not told.
            if (looping) {
                player.seekTo(0);
            } else {
                if (playerListener != null) {
                    playerListener.onCompletion();
                }
            }
        }
    };

    /**
     * The width and height arrive as the second and third arguments. For example, 720 and 1280 are
     * stored and give viewport (0, 0, 720, 1280).
     */
    private IQHVCPlayer.OnVideoSizeChangedListener videoSizeListener = new IQHVCPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int arg0, int arg1, int arg2) {
            if (playerListener != null) {
                playerListener.onVideoSizeChanged(arg1, arg2);
            }
            videoWidth = arg1;
            videoHeight = arg2;

            if (player != null)
                player.setSurfaceViewport(0, 0, videoWidth, videoHeight);
        }
    };

    private IQHVCPlayer.OnErrorListener errorListener = new IQHVCPlayer.OnErrorListener() {
        @Override
        public boolean onError(int arg0, int arg1, int arg2) {
            if (playerListener != null) {
                playerListener.onError(arg1, arg2);
            }
            return false;
        }
    };

    /**
     * Only stores context and handler. The player is created later by setDataSource.
     */
    public H264VideoBaseSurface(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private void initPlayer() {
        // An existing player is reused. A new one starts with audioMuted, which is true by default
        // or videoInfo.disableAudio after setVideoInfo.
        if (player == null) {
            player = new QHVCPlayer(context);
            player.setMute(audioMuted);

        }
    }

    private boolean prepareDataSource(String dataSource) {
        // Marked before setup so pause works from here on.
        started = true;
        initPlayer();
        if (player != null) {
            // Registers this object as the display callback. releasePlayer removes it.
            player.setDisplay(this);
            // The source is converted by PPIOH264Manager first. QHVCPlayerCache then picks the URL
            // to play from the original and converted forms at the Gift cache level.
            String url = PPIOH264Manager.getInstance().convertUrl(dataSource);
            String playUrl = QHVCPlayerCache.INSTANCE.getPlayUrl(dataSource, url, QHVCPlayerCache.CACHE_LEVEL.Gift.ordinal());
            try {
                Map<String, Object> settings = new HashMap<String, Object>();
                // Decode mode 11 is used on API 24 and above, and 10 otherwise.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    settings.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
                } else {
                    settings.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 10);
                }
                settings.put("com.qihoo.videocloud.QHVCPlayer.streamType", "all");
                // The test environment always uses the test schedule URL. Otherwise the regular
                // one is added only when it is non-empty.
                if (HttpConstant.isTestEnv) {
                    settings.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrlTest);
                } else {
                    if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl))
                        settings.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrl);
                }
                // A failure here is only logged. The listeners are still attached and true is
                // returned.
                player.setDataSource(1, playUrl, "short_video_bralefen", settings);
            } catch (Exception e) {
                LivingLog.d("H264VideoBaseSurface", "setDataSource " + dataSource, e);
            }
            player.setOnPreparedListener(preparedListener);
            player.setOnInfoListener(infoListener);
            player.setOnBufferingEventListener(bufferingListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            player.setOnVideoSizeChangedListener(videoSizeListener);
            paused = false;
            return true;
        }
        return false;
    }

    /**
     * These display callbacks do nothing here.
     */
    @Override
    public void setHandle(long handle) {
    }

    @Override
    public void startRender() {

    }

    @Override
    public void stopRender() {

    }

    /**
     * Defaults to muted and is applied when the player is created.
     */
    private boolean audioMuted = true;

    /**
     * Takes effect at once if a player exists, otherwise at the next initPlayer.
     */
    public void setMute2(boolean mute) {
        audioMuted = mute;
        if (player != null) {
            player.setMute(mute);
        }
    }

    /**
     * H5Play数据
     */
    private H5PlayVideoInfo videoInfo = null;

    /**
     * Also copies disableAudio into audioMuted, so it must come before setDataSource to affect a
     * new player. videoInfo must be non-null.
     */
    public void setVideoInfo(H5PlayVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        audioMuted = videoInfo.disableAudio;
    }

    /**
     * 播放状态监听
     */
    private IH5PlayStateListener playStateListener = null;

    public void setPlayStateListener(IH5PlayStateListener listener) {
        playStateListener = listener;
    }

    /**
     * Two infos match only when type, file path, play URL, z-order and loop flag are all equal.
     * The result is false if no info is set, and info must be non-null.
     */
    @Override
    public boolean isSameVideo(H5PlayVideoInfo info) {
        if (videoInfo == null) {
            return false;
        }
        if (TextUtils.equals(videoInfo.mVideoType, info.mVideoType) && TextUtils.equals(videoInfo.mFilePath, info.mFilePath)
                && TextUtils.equals(videoInfo.mPlayUrl, info.mPlayUrl) && videoInfo.mZorderIndex == info.mZorderIndex
                && videoInfo.mLoop == info.mLoop) {
            return true;
        }
        return false;
    }

    /**
     * playerInterface is assigned once at construction, so this returns 0.
     */
    @Override
    public int pause2() {
        if (playerInterface != null) {
            playerInterface.pause();
            return 0;
        }
        return -1;
    }

    @Override
    public int start2() {
        if (playerInterface != null) {
            playerInterface.start();
            return 0;
        }
        return -1;
    }

    /**
     * 释放解码器
     */
    public void releasePlayer() {
        // Clears looping through playerInterface, so a later start does not loop unless it is set
        // again.
        setLooping(false);
        // The field is cleared before teardown, so methods that check player skip the old instance
        // from here on.
        QHVCPlayer player = this.player;
        this.player = null;
        if (player != null) {
            player.setOnAudioPCMListener(null);
            player.setOnPreparedListener(null);
            player.setOnInfoListener(null);
            player.setOnBufferingEventListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnSeiMetaListener(null);
            player.setOnCustomizeSeiMetaListener(null);
            // Teardown runs in this order: stop, release, then detach the display.
            player.stop(0);
            player.release();
            player.setDisplay(null);
        }
        // Back to the unstarted state, so pause is ignored until the next setDataSource.
        started = false;
        paused = false;

    }

    /**
     * The viewport is reapplied with the last known size before each surface change.
     */
    public void updateSurface(String command, SurfaceTexture texture) {
        if (player != null) {
            player.setSurfaceViewport(0, 0, videoWidth, videoHeight);
            player.setSurface(command, texture);
        }
    }

    @Override
    public void release() {
        // The player goes first, then the base release, then the texture and the listener.
        releasePlayer();
        super.release();

        this.handler = null;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;

        }
        playerListener = null;
    }

    @Override
    public void setLooping(boolean looping) {
        if (playerInterface != null) {
            playerInterface.setLooping(looping);
        }
    }

    /**
     * Returns whatever the base init returns, using the caller's listener instead of
     * surfaceListener.
     */
    public int initWithListener(String filePath, int zorderIndex, Video2BaseSurfaceListener listener) {
        return init(filePath, zorderIndex, playerInterface, handler, listener);
    }

    /**
     * 打开资源
     */
    public int openUrl(String filePath, int zorderIndex, boolean webmUrl) {
        // Uses the internal surfaceListener, so the outcome reaches playStateListener.
        return initWithUrl(filePath, zorderIndex, playerInterface, handler, surfaceListener);
    }

    /**
     * Unlike the seek on completion, this checks for a missing player.
     */
    public void seekTo(int arg0) {
        if (player != null) {
            player.seekTo(arg0);
        }
    }
}
