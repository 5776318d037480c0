/*
 * Plays a gift video through a caller-supplied player into a SurfaceTexture-backed surface, and
 * renders it with a shader that rebuilds alpha from a side-by-side frame. init reads a gift config
 * from a local path to find the video file and the repeat count. initWithUrl then sets up the base
 * surface, attaches the player, sets its data source and starts asynchronous preparation. Each
 * playerXxx wrapper checks the tracked mPlayerState before calling the player, and playback starts
 * from either onPlayerPrepared or onSurfaceTextureCreated. Player callbacks are moved onto the
 * constructing thread's looper, where they count down repeats, record errors and resize the
 * surface; setViewportOnTarget places the video using the gift config's size, fit type and
 * vertical offset.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.welsatix.image.MTGiftInfoManager;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;

import java.io.File;

public class Video2BaseSurface extends SurfaceTextureBaseSurface {
    /**
     * Tracked player state. The playerXxx wrappers call the player only when mPlayerState is one
     * of the states they accept, and then move it on, so a call in the wrong state is silently
     * skipped. END is the state before initWithUrl and after release.
     */
    public static final int PLAYER_STATE_END = -2;
    public static final int PLAYER_STATE_ERROR = -1;
    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_INITIALIZED = 1;
    public static final int PLAYER_STATE_PREPARING = 2;
    public static final int PLAYER_STATE_PREPARED = 3;
    public static final int PLAYER_STATE_STARTED = 4;
    public static final int PLAYER_STATE_PAUSED = 5;
    public static final int PLAYER_STATE_STOPPED = 6;
    public static final int PLAYER_STATE_PLAYBACK_COMPLETED = 7;

    /**
     * 播放器接口
     */
    public interface PlayerInterface {
        void start();

        void pause();

        /**
         * A false return keeps mPlayerState at IDLE, and initWithUrl then releases and returns
         * VIDEO2_ERROR_CODE_PLAYER_ERROR.
         */
        boolean setDataSource(String url);

        void reset();

        void stop();

        void prepareAsync();

        void restart();

        /**
         * Called with null when the surface texture is destroyed, and that result is what
         * onSurfaceTextureDestroyed returns.
         */
        boolean setSurface(SurfaceTexture surface);

        void setListener(PlayerListener listener);

        void setLooping(boolean looping);
    }

    /**
     * These callbacks may arrive on any thread; mPlayerListener reruns each one on the looper held
     * by mHandler before touching state.
     */
    public interface PlayerListener {
        void onCompletion();

        boolean onError(int what, int extra);

        void onPrepared();

        void onVideoSizeChanged(int width, int height);
    }

    /**
     * States passed to onVideoStateChanged: EOF once the last repeat finishes, ERROR after a
     * player error.
     */
    public static final int VIDEO2_STATE_ERROR = -1;
    public static final int VIDEO2_STATE_EOF = 0;

    /**
     * Return codes of init and initWithUrl. initWithUrl also returns a bare -1 for bad arguments
     * or a failed base init, which equals VIDEO2_ERROR_CODE_INIT_ERROR.
     */
    public static final int VIDEO2_ERROR_CODE_OK = 0;
    public static final int VIDEO2_ERROR_CODE_INIT_ERROR = -1;
    public static final int VIDEO2_ERROR_CODE_FILE_NOT_EXIST = -101;
    public static final int VIDEO2_ERROR_CODE_BAT_CONFIG = -102;
    public static final int VIDEO2_ERROR_CODE_PLAYER_ERROR = -103;

    private static final String FILE_SEPARATOR = "/";

    public interface Video2BaseSurfaceListener {
        /**
         * 视频播放状态发生改变
         *
         * @param baseSurface 对应Surface
         * @param state       状态
         * @param errorCode   错误码
         */
        void onVideoStateChanged(Video2BaseSurface baseSurface, int state, int errorCode);

        /**
         * 视频播放首帧通知
         */
        void onFirstFrame();
    }

    private static final String TAG = "BaseRender." + Video2BaseSurface.class.getSimpleName();
    private static final String MATRIX_VERTEX_SHADER = "uniform mat4 vertexMatrix;\n" +
        "uniform mat4 textureMatrix;\n" +
        "attribute vec4 position;\n" +
        "attribute vec4 inputTextureCoordinate;\n" +
        "varying vec2 textureCoordinate;\n" +
        "void main() {\n" +
        "    gl_Position = vertexMatrix * position;\n" +
        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
        "}";

    /**
     * The decoded frame holds two halves side by side: colour comes from the right half (x / 2 +
     * 0.5) and alpha from the green channel of the left half (x / 2). For textureCoordinate.x =
     * 0.4 the colour is sampled at 0.7 and the alpha at 0.2, so the output spans half the decoded
     * width, matching the width / 2 in applyVideoSize.
     */
    private static final String ALPHA_FRAGMENT_SHADER_OES_2 = "#extension GL_OES_EGL_image_external : require\n"
        + "varying highp vec2 textureCoordinate;\n"
        + "uniform samplerExternalOES inputImageTexture;\n"
        + "void main() {\n"
        + "    gl_FragColor = vec4(texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y)).rgb, \n"
        + "        texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y)).g);\n"
        + "}";

    /**
     * Returned by getBlendSrcType for the base class's blending; it defaults to source alpha.
     */
    private BaseGLUtils.BlendSrcType mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA;
    private PlayerInterface mPlayerInterface;     //视频解码
    private MTGiftInfoManager mGiftInfoManager;  //视频配置解析
    private Video2BaseSurfaceListener mListener;  //状态反馈
    private Handler mListenerHandler;             //状态反馈Handler
    private final Handler mHandler;               //渲染Handler

    private SurfaceTexture mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Remaining plays for a fixed count, or 0 for endless looping; onPlaybackCompleted decrements
     * it.
     */
    private int mRepeats;
    private int mPlayerState = PLAYER_STATE_END;

    public Video2BaseSurface() {
        super();
        // Binds mHandler to the constructing thread's looper, on which player callbacks are run.
        // Without a looper mHandler stays null, and both init methods refuse to start.
        Looper curLooper = Looper.myLooper();
        if (curLooper != null) {
            mHandler = new Handler(curLooper);
        } else {
            mHandler = null;
        }
    }

    private void playerPause() {
        if (mPlayerInterface != null &&
            (mPlayerState == PLAYER_STATE_STARTED || mPlayerState == PLAYER_STATE_PAUSED
                || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED)) {
            mPlayerInterface.pause();
            mPlayerState = PLAYER_STATE_PAUSED;
        }
    }

    private void playerPrepareAsync() {
        // Only from INITIALIZED or STOPPED. The player moves to PREPARING, and the onPrepared
        // callback later moves it to PREPARED.
        if (mPlayerInterface != null && (mPlayerState == PLAYER_STATE_INITIALIZED || mPlayerState == PLAYER_STATE_STOPPED)) {
            mPlayerInterface.prepareAsync();
            mPlayerState = PLAYER_STATE_PREPARING;
        }
    }

    private void playerReset() {
        // Accepted in every tracked state except PREPARING and END. It returns the player to IDLE
        // so that a data source can be set.
        if (mPlayerInterface != null &&
            (mPlayerState == PLAYER_STATE_IDLE || mPlayerState == PLAYER_STATE_INITIALIZED
                || mPlayerState == PLAYER_STATE_PREPARED || mPlayerState == PLAYER_STATE_STARTED
                || mPlayerState == PLAYER_STATE_PAUSED || mPlayerState == PLAYER_STATE_STOPPED
                || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED || mPlayerState == PLAYER_STATE_ERROR)) {
            mPlayerInterface.reset();
            mPlayerState = PLAYER_STATE_IDLE;
        }
    }

    private void playerRestart() {
        // Used for each further repeat: from a prepared, running, paused or completed player it
        // restarts playback and marks the player STARTED.
        if (mPlayerInterface != null &&
            (mPlayerState == PLAYER_STATE_PREPARED || mPlayerState == PLAYER_STATE_STARTED
                || mPlayerState == PLAYER_STATE_PAUSED
                || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED)) {
            mPlayerInterface.restart();
            mPlayerState = PLAYER_STATE_STARTED;
        }
    }

    private boolean playerSetDataSource(String s) {
        boolean result = false;
        // Only from IDLE, so playerReset must run first; INITIALIZED is set only when the player
        // accepts the source.
        if (mPlayerInterface != null && mPlayerState == PLAYER_STATE_IDLE) {
            if (mPlayerInterface.setDataSource(s)) {
                mPlayerState = PLAYER_STATE_INITIALIZED;
                result = true;
            }
        }
        return result;
    }

    private void playerSetListener(PlayerListener listener) {
        // Not gated by state, so the listener can be set or cleared whenever a player exists.
        if (mPlayerInterface != null) {
            mPlayerInterface.setListener(listener);
        }
    }

    private void playerSetLooping(boolean looping) {
        if (mPlayerInterface != null
            && (mPlayerState == PLAYER_STATE_IDLE
            || mPlayerState == PLAYER_STATE_INITIALIZED
            || mPlayerState == PLAYER_STATE_STOPPED
            || mPlayerState == PLAYER_STATE_PREPARED
            || mPlayerState == PLAYER_STATE_STARTED
            || mPlayerState == PLAYER_STATE_PAUSED
            || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED)) {
            mPlayerInterface.setLooping(looping);
        }
    }

    private boolean playerSetSurface(SurfaceTexture surface) {
        // With no player attached this reports success without calling anything, so surface
        // callbacks that run before initWithUrl still get true.
        boolean result = true;
        if (mPlayerInterface != null) {
            result = mPlayerInterface.setSurface(surface);
        }
        return result;
    }

    private void playerStart() {
        // Called from both onPlayerPrepared and onSurfaceTextureCreated. It acts only once the
        // player is at least PREPARED, so an early surface creation does not start an unprepared
        // player.
        if (mPlayerInterface != null && (mPlayerState == PLAYER_STATE_PREPARED || mPlayerState == PLAYER_STATE_STARTED
                || mPlayerState == PLAYER_STATE_PAUSED
                || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED)) {
            mPlayerInterface.start();
            mPlayerState = PLAYER_STATE_STARTED;
        }
    }

    private void playerStop() {
        // Also accepted when already STOPPED, so a release after the final repeat calls stop a
        // second time.
        if (mPlayerInterface != null && (mPlayerState == PLAYER_STATE_PREPARED || mPlayerState == PLAYER_STATE_STARTED
                || mPlayerState == PLAYER_STATE_STOPPED
                || mPlayerState == PLAYER_STATE_PAUSED
                || mPlayerState == PLAYER_STATE_PLAYBACK_COMPLETED)) {
            mPlayerInterface.stop();
            mPlayerState = PLAYER_STATE_STOPPED;
        }
    }

    /**
     * 释放gift info
     */
    private void releaseGiftInfoManager() {
        if (mGiftInfoManager != null) {
            mGiftInfoManager.release();
            mGiftInfoManager = null;
        }
    }

    /**
     * 上层应用，在读取到gift配置后，会知道整体gift播放次数(repeats)，这时候初始化播放器。
     * repeats为0表示循环播放直到手动关闭
     */
    public int init(String playerUrl, int repeats, PlayerInterface playerInterface,
                    Handler listenerHandler, Video2BaseSurfaceListener listener) {
        if (playerUrl == null || playerInterface == null || mHandler == null) {
            LogDebug.e(TAG, "init() error! (playerUrl == null || playerInterface == null || mHandler == null)");
            return VIDEO2_ERROR_CODE_INIT_ERROR;
        }
        //检测文件是否存在
        if (!MTFileUtils.isPathExists(playerUrl)) {
            LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
            return VIDEO2_ERROR_CODE_FILE_NOT_EXIST;
        }
        //playUrl配置文件解析
        String videoUrl = null;
        int errorCode = VIDEO2_ERROR_CODE_OK;
        int callbackErrorCode = VIDEO2_ERROR_CODE_OK;
        // The config is parsed from playerUrl, which has already been checked to exist on disk;
        // entry 0 of the config supplies the video.
        mGiftInfoManager = new MTGiftInfoManager();
        errorCode = mGiftInfoManager.initWithLocalVideoConfig(playerUrl);
        if (errorCode == 0) {
            // A video URL from the config is used as is. Otherwise the video name becomes
            // playerUrl + "/" + name + ".mp4", and that file must exist. In both cases the
            // caller's repeats (negatives as 0) is multiplied by the config's repeat number
            // (negatives as 0): repeats 2 with a config count of 3 gives 6 plays, and repeats 0
            // stays 0, which means endless looping.
            videoUrl = mGiftInfoManager.getVideoUrl(0);
            if (videoUrl != null && !videoUrl.equals("")) {
                repeats = Math.max(repeats, 0);
                repeats = repeats * Math.max(mGiftInfoManager.getRepeatNum(0, 0), 0);
            } else {
                videoUrl = mGiftInfoManager.getVideoName(0);
                if (videoUrl != null && !videoUrl.equals("")) {
                    videoUrl = playerUrl + FILE_SEPARATOR + videoUrl + ".mp4";
                    File file = new File(videoUrl);
                    if (file.exists()) {
                        repeats = Math.max(repeats, 0);
                        repeats = repeats * Math.max(mGiftInfoManager.getRepeatNum(0, 0), 0);
                    } else {
                        callbackErrorCode = VIDEO2_ERROR_CODE_BAT_CONFIG;
                    }
                } else {
                    callbackErrorCode = VIDEO2_ERROR_CODE_BAT_CONFIG;
                }
            }
        } else {
            LogDebug.e(TAG, "init() error! mGiftInfoManager.initWithLocalConfig() = " + errorCode);
            videoUrl = null;
            // Parser code -23 is reported as VIDEO2_ERROR_CODE_FILE_NOT_EXIST, and any other
            // failure as VIDEO2_ERROR_CODE_BAT_CONFIG.
            if (errorCode != -23) {
                callbackErrorCode = VIDEO2_ERROR_CODE_BAT_CONFIG;
            } else {
                callbackErrorCode = VIDEO2_ERROR_CODE_FILE_NOT_EXIST;
            }
        }
        // On any config failure the parsed config is dropped. On success it is kept, because
        // setViewportOnTarget reads its gift layout.
        if (callbackErrorCode < 0) {
            releaseGiftInfoManager();
            return callbackErrorCode;
        }
        return initWithUrl(videoUrl, repeats, playerInterface, listenerHandler, listener);
    }

    public int initWithUrl(/**@NotNull**/String playerUrl, int repeats, /**@NotNull**/PlayerInterface playerInterface,
                    Handler listenerHandler, Video2BaseSurfaceListener listener) {
        if (playerUrl == null || playerInterface == null || mHandler == null) {
            LogDebug.e(TAG, "init() error! (playerUrl == null || playerInterface == null || mHandler == null)");
            return -1;
        }
        /**
         * surface初始化
         * 注意：mHandler之前优先初始化
         */
        if (super.init(null, mSurfaceTextureListener) < 0) {
            return -1;
        }
        //init脚本相关信息
        mVideoHeight = 0;
        mVideoWidth = 0;
        // Counts above 100 become 0, which means endless looping: repeats 3 times a config count
        // of 50 gives 150, so the video loops.
        mRepeats = Math.max(repeats, 0);
        if (mRepeats > 100) {
            mRepeats = 0;
        }
        /**
         * 播放器成员变量初始化
         */
        mPlayerInterface = playerInterface;
        // IDLE here lets playerReset and then playerSetDataSource pass their state checks.
        mPlayerState = PLAYER_STATE_IDLE;
        mListenerHandler = listenerHandler;
        mListener = listener;

        // The listener is attached before reset and preparation, so the callbacks those steps
        // trigger reach mPlayerListener.
        playerSetListener(mPlayerListener);
        playerReset();
        /**
         * 分配数据
         */
        if (!playerSetDataSource(playerUrl)) {
            // Undoes the base init and drops the player; release only acts when called on the work
            // thread.
            release();
            return VIDEO2_ERROR_CODE_PLAYER_ERROR;
        }
        /**
         * 0为循环播放
         */
        playerSetLooping(mRepeats == 0);
        /**
         * 准备播放器视频缓存
         */
        playerPrepareAsync();
        /**
         * 如果surface已被创建，直接设置surface
         */
        if (mSurface != null) {
            // If onSurfaceTextureCreated fired during super.init, mPlayerInterface was still null
            // at that point and the surface was only stored, so it is handed to the player here.
            playerSetSurface(mSurface);
        }
        return VIDEO2_ERROR_CODE_OK;
    }

    @Override
    public int init(Handler handler, SurfaceTextureListener listener) {
        //不允许继承该方法，同一个业务对象只能使用一种初始化手段
        return -1;
    }

    @Override
    /**
     * 默认的baseRender实现是SquareTexturesBaseRender
     * 默认shader是没有混合的，我们需要对alpha通道首先做处理，然后做混合
     */
    protected BaseRender newDefaultBaseRender() {
        // The OES shader above turns each side-by-side frame into colour plus alpha before
        // blending.
        return new SquareTexturesBaseRender(new BaseFilter(MATRIX_VERTEX_SHADER, ALPHA_FRAGMENT_SHADER_OES_2));
    }

    @Override
    public void release() {
        //1.Check current thread.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        // Base resources are released first. Then the player is stopped, its listener is removed
        // and every reference is cleared, so completion, error and prepared callbacks that run
        // later find no player and change nothing on it.
        super.release();

        playerStop();
        playerSetListener(null);
        mPlayerInterface = null;
        mPlayerState = PLAYER_STATE_END;
        mListenerHandler = null;
        mListener = null;
        mSurface = null;
        releaseGiftInfoManager();
    }

    /**
     * Changes the blend source reported by getBlendSrcType; calls from any thread other than the
     * work thread are logged and ignored.
     */
    public void setBlendSrcType(BaseGLUtils.BlendSrcType blendSrcType) {
        //1.Check current thread.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        mBlendSrcType = blendSrcType;
    }

    @Override
    public BaseGLUtils.BlendSrcType getBlendSrcType() {
        return mBlendSrcType;
    }

    /**
     * Receives surface texture events from the base class; it is registered in initWithUrl through
     * super.init.
     */
    private final SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        // Never cleared, so onFirstFrame fires at most once per object, even if the object is
        // initialised again.
        private boolean mFirstFrame = false; //回调第一帧

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surface) {
            /**
             * 1.保存surface
             * 2.直接设置surface
             * 3.播放策略
             */
            mSurface = surface;
            playerSetSurface(surface);
            // Does nothing until the player is PREPARED; if preparation finishes later,
            // onPlayerPrepared starts playback instead.
            playerStart();
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surface) {
            //视频状态的的判断更多的要参照 mPlayerListener
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is paused and detached from the surface before the reference is dropped;
            // with no player attached, the result is true.
            playerPause();
            boolean result = playerSetSurface(null);
            mSurface = null;
            //返回playerInterface设置surface的结果
            return result;
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surface) {
            //first Frame
            if (!mFirstFrame) {
                mFirstFrame = true;
                if (mListener != null) {
                    if (mListenerHandler != null) {
                        // The listener is captured in a local, so the posted call still reaches it
                        // if release nulls mListener before the call runs.
                        Video2BaseSurfaceListener ll = mListener;
                        mListenerHandler.post(ll::onFirstFrame);
                    } else {
                        mListener.onFirstFrame();
                    }
                }
            }
        }
    };

    @Override
    /**
     * @param baseSurface   视频输出的目标surface
     * */
    public int setViewportOnTarget(BaseSurface baseSurface, BaseRender.DisplayMode displayMode, int x, int y, int width, int height) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        //如果是横竖屏模式，则根据对齐方式，重新计算居中坐标
        BaseRender.DisplayMode targetDisplayMode = displayMode;
        int targetX = x;
        int targetY = y;
        int targetWidth = width;
        int targetHeight = height;
        // Only LANDSCAPE and PORTRAIT are recomputed, from the gift config of entry 0, and the
        // result is passed on as FULL with an explicit rectangle. Other modes pass through
        // unchanged.
        if (displayMode == BaseRender.DisplayMode.LANDSCAPE || displayMode == BaseRender.DisplayMode.PORTRAIT) {
            if (mGiftInfoManager == null) {
                return -1;
            }
            double yRatio;
            int giftWidth = mGiftInfoManager.getGiftImageWidth(0);
            int giftHeight = mGiftInfoManager.getGiftImageHeight(0);
            int fitType = mGiftInfoManager.getGiftImageType(0);
            // Fit type 0 scales the gift image to the target height (landscape) or the target
            // width (portrait), keeping its aspect ratio, and uses the image's own start Y.
            if (fitType == 0) {
                yRatio = mGiftInfoManager.getGiftImageStartY(0);
                if (displayMode == BaseRender.DisplayMode.LANDSCAPE) {
                    targetWidth = giftWidth * height / giftHeight;
                    targetHeight = height;
                } else {
                    targetWidth = width;
                    targetHeight = giftHeight * width / giftWidth;
                }
            } else {
                //视频全部以填充/适应窗口宽进行
                if (displayMode == BaseRender.DisplayMode.LANDSCAPE) {
                    yRatio = mGiftInfoManager.getGiftLandscapeStartY(0);
                } else {
                    yRatio = mGiftInfoManager.getGiftPortraitStartY(0);
                }
                // Fit 2 uses the longer target side as the width and fit 1 the shorter; the height
                // follows the gift aspect ratio. For a 1080x1920 target and a 750x1334 gift, fit 2
                // gives width 1920 and height 1920 * 1334 / 750 = 3415, so targetX = (1080 - 1920)
                // / 2 = -420.
                if (fitType == 2) {
                    //fill宽
                    targetWidth = Math.max(width, height);
                } else if (fitType == 1) {
                    //fit屏幕
                    targetWidth = Math.min(width, height);
                } else {
                    return -1;
                }
                targetHeight = targetWidth * giftHeight / giftWidth;
            }
            //调整位置
            targetX = (width - targetWidth) / 2;
            //视频播放的时候分为两种情况
            //1.顶部对齐，按照从上到下开始播放的
            //2.底部对齐，视频原点同openGL一样
            if (mGiftInfoManager.getGiftImageInverse(0) == 0) {
                // With inverse 0 the rectangle's far edge sits at (1 - yRatio) * height: height
                // 1920, yRatio 0.25 and targetHeight 600 give 1440 - 600 = 840. Otherwise targetY
                // is yRatio * height, which is 480 for the same values.
                targetY = (int)((1.0 - yRatio) * height - targetHeight);
            } else {
                targetY = (int)(yRatio * height);
            }
            targetDisplayMode = BaseRender.DisplayMode.FULL;
        }
        return super.setViewportOnTarget(baseSurface, targetDisplayMode, targetX, targetY, targetWidth, targetHeight);
    }

    /**
     * Each callback reruns its work on mHandler's looper, directly when already on it and posted
     * otherwise, so the handlers below run on that looper's thread.
     */
    private final PlayerListener mPlayerListener = new PlayerListener() {
        @Override
        public void onCompletion() {
            if (mHandler != null) {
                Runnable runnable = () -> onPlaybackCompleted();
                if (mHandler.getLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    mHandler.post(runnable);
                }
            }
        }

        @Override
        public boolean onError(int what, int extra) {
            if (mHandler != null) {
                Runnable runnable = () -> markPlayerError();
                if (mHandler.getLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    mHandler.post(runnable);
                }
            }
            // Returns false to the player whatever the error was.
            return false;
        }

        @Override
        public void onPrepared() {
            if (mHandler != null) {
                Runnable runnable = () -> onPlayerPrepared();
                if (mHandler.getLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    mHandler.post(runnable);
                }
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public void onVideoSizeChanged(int width, int height) {
            if (mHandler != null) {
                Runnable runnable = () -> applyVideoSize(width, height);
                if (mHandler.getLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    mHandler.post(runnable);
                }
            }
        }

        /**
         * 通知状态
         */
        private void notifyVideoStateChanged(Video2BaseSurfaceListener ll) {
            // The 0 passed as the error code equals VIDEO2_ERROR_CODE_OK, matching the direct call
            // in onPlaybackCompleted.
            ll.onVideoStateChanged(Video2BaseSurface.this, VIDEO2_STATE_EOF, 0);
        }

        /**
         * 视频播放完成回调
         */
        private void onPlaybackCompleted() {
            // After an error, completions are ignored, so no repeat or EOF is reported.
            if (mPlayerState == PLAYER_STATE_ERROR) {
                return;
            }
            if (mPlayerInterface != null && mPlayerState == PLAYER_STATE_STARTED) {
                mPlayerState = PLAYER_STATE_PLAYBACK_COMPLETED;
            }
            // mRepeats counts the total plays. With mRepeats = 2, the first completion drops it to
            // 1 and restarts. The second completion drops it to 0, stops the player and reports
            // EOF.
            if (mRepeats == 0) {
                //循环播放
                playerRestart();
            } else {
                //固定次数
                mRepeats--;
                if (mRepeats > 0) {
                    //继续播放
                    playerRestart();
                } else {
                    playerStop();
                    if (mListener != null) {
                        if (mListenerHandler != null) {
                            Video2BaseSurfaceListener ll = mListener;
                            mListenerHandler.post(() -> notifyVideoStateChanged(ll));
                        } else {
                            mListener.onVideoStateChanged(Video2BaseSurface.this, VIDEO2_STATE_EOF, VIDEO2_ERROR_CODE_OK);
                        }
                    }
                }
            }
        }

        /**
         * 视频播放
         */
        private void onPlayerPrepared() {
            // Starts playback even before a surface exists; when the surface arrives later,
            // onSurfaceTextureCreated attaches it and calls playerStart again.
            if (mPlayerInterface != null && mPlayerState == PLAYER_STATE_PREPARING) {
                mPlayerState = PLAYER_STATE_PREPARED;
            }
            playerStart();
        }

        /**
         * 设置视频宽高
         */
        private void applyVideoSize(int width, int height) {
            // A repeated size with the same values does nothing. The surface gets half the video
            // width because each frame carries colour and alpha side by side: a 1440x1280 video
            // gives a 720x1280 surface, while the texture buffer keeps the full 1440x1280.
            if (mVideoWidth != width || mVideoHeight != height) {
                mVideoWidth = width;
                mVideoHeight = height;
                setSurfaceSize(width / 2, height);
                if (mSurface != null) {
                    mSurface.setDefaultBufferSize(width, height);
                }
            }
        }

        /**
         * 标记播放器状态
         */
        private void markPlayerError() {
            // The error is only marked while a player is attached. The ERROR state blocks later
            // completions and every state-gated wrapper except playerReset, which accepts ERROR.
            if (mPlayerInterface != null) {
                mPlayerState = PLAYER_STATE_ERROR;
                if (mListener != null) {
                    if (mListenerHandler != null) {
                        Video2BaseSurfaceListener ll = mListener;
                        mListenerHandler.post(() -> ll.onVideoStateChanged(Video2BaseSurface.this, VIDEO2_STATE_ERROR, VIDEO2_ERROR_CODE_PLAYER_ERROR));
                    } else {
                        mListener.onVideoStateChanged(Video2BaseSurface.this, VIDEO2_STATE_ERROR, VIDEO2_ERROR_CODE_PLAYER_ERROR);
                    }
                }
            }
        }
    };
}
