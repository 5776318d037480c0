/*
 * Plays a URL through a QHVCPlayer into a SurfaceTexture supplied by the base surface class, with
 * this object registered as the player's display. setData queues player creation, data source
 * options and listeners on the player thread and starts asynchronous preparation. The prepared
 * listener then starts playback, completion seeks back to 0, and size reports update the viewport
 * and the texture buffer size. The texture handed over by onSurfaceTextureCreated is kept in a
 * field so info events can re-attach or detach it. release detaches the base surface, then queues
 * player teardown and the texture release on the player thread.
 */
package com.bralefen.video_render.widget

import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpConstant
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.player.QHVCPlayerCache
import com.bribenor.SurfaceTextureBaseSurface
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay
import com.qihoo.videocloud.IQHVCPlayer
import com.qihoo.videocloud.QHVCPlayer
import java.util.HashMap

class H264Surface : SurfaceTextureBaseSurface, ILiveCloudDisplay {
    private var player: QHVCPlayer? = null
    private val tag: String = "H264Surface"
    private val bizName: String = "short_video_bralefen"
    /**
     * Last nonzero video size reported by the player; it stays 0 until then, which makes
     * onSurfaceTextureCreated skip buffer sizing.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Set true when setData's queued block runs and false after stopPlay's queued teardown.
     */
    private var playing = false
    private var handler: Handler? = null

    constructor(handler: Handler?) : super() {
        this.handler = handler
        // Kotlin runs property initializers, including surfaceTextureListener, before a secondary
        // constructor's body, so the listener passed here is already built.
        super.init(handler, surfaceTextureListener)
    }

    /**
     * Builds a player only when none exists, so a repeated setData reuses the current player and
     * only sets its data source and listeners again.
     */
    private fun createPlayer() {
        if (player == null) {
            player = QHVCPlayer(AppEnvLite.getContext())
        }
    }

    /**
     * Clears the field at once, so blocks queued later that read player see null and do nothing.
     * The captured reference is torn down on the player thread, with this class's listeners
     * detached before stop(0) and release(). playing is reset even when there was no player.
     */
    private fun stopPlay() {
        val temp = player
        player = null
        VideoRenderEngine.runOnPlayerThread {
            temp?.let {
                it.setOnAudioPCMListener(null)
                it.setOnPreparedListener(null)
                it.setOnInfoListener(null)
                it.setOnBufferingEventListener(null)
                it.setOnCompletionListener(null)
                it.setOnErrorListener(null)
                it.setOnVideoSizeChangedListener(null)
                it.setOnSeiMetaListener(null)
                it.setOnCustomizeSeiMetaListener(null)
                it.stop(0)
                it.release()
                it.setDisplay(null)
            }
            playing = false
        }
    }

    override fun release() {
        // The texture is released on the player thread after the queued stopPlay block, so the
        // player no longer holds it.
        super.release()
        stopPlay()
        val texture = surfaceTexture
        surfaceTexture = null
        VideoRenderEngine.runOnPlayerThread {
            texture?.release()
        }
    }

    /**
     * Does nothing if no player exists when the queued block runs, for example after stopPlay has
     * cleared the field.
     */
    fun seekTo(position: Int) {
        VideoRenderEngine.runOnPlayerThread {
            player?.seekTo(position)
        }
    }

    /**
     * Returns false before the queued block has run, so a setup failure shows only in the log.
     */
    fun setData(playUrl: String): Boolean {
        VideoRenderEngine.runOnPlayerThread {
            playing = true
            createPlayer()
            player?.let {
                it.setDisplay(this)
                // The player opens the URL returned by the cache lookup, not playUrl itself.
                val cacheUrl = QHVCPlayerCache.getPlayUrl(playUrl, playUrl, QHVCPlayerCache.CACHE_LEVEL.Gift.ordinal)
                try {
                    val options = HashMap<String, Any>()
                    // decode mode depends on the API level
                    val decodeMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 11 else 10
                    options["com.qihoo.videocloud.QHVCPlayer.decodeMode"] = decodeMode
                    options["com.qihoo.videocloud.QHVCPlayer.streamType"] = "all"
                    // The test environment always uses scheduleUrlTest. Otherwise the scheduleUrl
                    // option is set only when the plugin's scheduleUrl is non-empty, and is left
                    // out of options when it is empty.
                    if (HttpConstant.isTestEnv) {
                        val scheduleUrl = VideoRenderSurfaceViewPlugin.scheduleUrlTest
                        options["com.qihoo.videocloud.QHVCPlayer.scheduleUrl"] = scheduleUrl
                    } else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)) {
                        options["com.qihoo.videocloud.QHVCPlayer.scheduleUrl"] = VideoRenderSurfaceViewPlugin.scheduleUrl
                    }
                    it.setDataSource(1, cacheUrl, bizName, options)
                } catch (e: java.lang.Exception) {
                    LivingLog.logErrorWithThrowable(tag, "setDataSource $playUrl", e)
                }
                it.setOnPreparedListener(preparedListener)
                it.setOnInfoListener(infoListener)
                it.setOnBufferingEventListener(bufferingListener)
                it.setOnCompletionListener(completionListener)
                it.setOnErrorListener(errorListener)
                it.setOnVideoSizeChangedListener(videoSizeChangedListener)
                it.prepareAsync()
            }
        }
        return false
    }

    /**
     * Called by the base class when its texture exists. The texture is attached to the player, and
     * if a size is already known, the surface and buffer are sized to it; otherwise the
     * size-change listener does this later.
     */
    private val surfaceTextureListener: SurfaceTextureBaseSurface.SurfaceTextureListener = object : SurfaceTextureBaseSurface.SurfaceTextureListener {
        override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture) {
            attachSurface("h264", surfaceTexture)
            if (videoWidth > 0 && videoHeight > 0) {
                setSurfaceSize(videoWidth, videoHeight)
                surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight)
            }
        }

        // Leaves the texture alone here; it is released only by release().
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureUpdating(surfaceTexture: SurfaceTexture) {}
        override fun onFrameAvailable(
            surfaceTexture: SurfaceTexture) {}
    }

    override fun setHandle(handle: Long) {
    }

    /**
     * Stores the texture at once but applies it on the player thread, where the viewport takes
     * whatever size is known then, which is 0 by 0 before the first size report.
     */
    fun attachSurface(from: String, surface: SurfaceTexture?) {
        surfaceTexture = surface
        VideoRenderEngine.runOnPlayerThread {
            player?.setSurfaceViewport(0, 0, videoWidth, videoHeight)
            player?.setSurface(from, surface)
        }
    }

    fun startPlayback() {
        VideoRenderEngine.runOnPlayerThread {
            player?.start()
        }
    }

    private val preparedListener = IQHVCPlayer.OnPreparedListener {
        startPlayback()
    }

    private val infoListener = IQHVCPlayer.OnInfoListener { _, what, _ ->
        when (what) {
            // the player asks for the current surface again
            2010 -> {
                // Skipped when no texture has been attached yet.
                surfaceTexture?.run {
                    attachSurface("query", this)
                }
            }
            // the player gives up its surface
            2014 -> {
                VideoRenderEngine.runOnPlayerThread {
                    player?.setSurfaceViewport(0, 0, videoWidth, videoHeight)
                    player?.setSurface("pause", null)
                }
            }
        }
    }

    private val bufferingListener: IQHVCPlayer.OnBufferingEventListener =
            object :
                    IQHVCPlayer.OnBufferingEventListener {
                override fun onBufferingStart(type: Int) {
                }

                override fun onBufferingStop(type: Int) {
                }

                override fun onBufferingProgress(type: Int, progress: Int) {
                }
            }
    /**
     * Only seeks to 0 on completion; start is not called again here.
     */
    private val completionListener = IQHVCPlayer.OnCompletionListener {
        seekTo(0)
    }
    /**
     * A report with a zero dimension, such as 1280 by 0, is ignored, so the stored size and the
     * texture keep their last valid values. A valid size such as 720 by 1280 updates the viewport
     * on the player thread, and the surface size and buffer on the render thread; that block reads
     * surfaceTexture when it runs.
     */
    private val videoSizeChangedListener =
            IQHVCPlayer.OnVideoSizeChangedListener { _, width, height ->
                if (width == 0 || height == 0) {
                    return@OnVideoSizeChangedListener
                }

                videoWidth = width
                videoHeight = height

                VideoRenderEngine.runOnPlayerThread {
                    player?.setSurfaceViewport(0, 0, width, height)
                }
                VideoRenderEngine.runOnRenderThread {
                    setSurfaceSize(width, height)
                    surfaceTexture?.setDefaultBufferSize(width, height)
                }
            }

    override fun startRender() {

    }

    override fun stopRender() {

    }


    /**
     * Returns false for every error and takes no other action.
     */
    private val errorListener: IQHVCPlayer.OnErrorListener =
            IQHVCPlayer.OnErrorListener { arg0, arg1, arg2 ->
                var handled = false
                return@OnErrorListener handled
            }
}
