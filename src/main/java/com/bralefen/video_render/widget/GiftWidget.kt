package com.bralefen.video_render.widget

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import com.bralefen.env.AppEnvLite
import com.bralefen.info.H5PlayVideoInfo
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.H264VideoBaseSurface
import com.bralefen.video_render.gift.IH5PlayContorlInterface
import com.bralefen.video_render.gift.IH5PlayStateListener
import com.bralefen.video_render.gift.WebmVideoBaseSurface
import com.bribenor.PNGListBaseSurface
import com.bribenor.PicturesBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.Video2BaseSurface

/**
 * Plays one gift (or mount) effect at a time on a render screen: an alpha H264 video, a WebM video
 * or a PNG frame list. The listener hears the start, the effect's best moment (for a screenshot),
 * its end and a failure; with auto-remove the widget leaves the engine when the effect ends.
 * One widget is reused for the next effect.
 */
class GiftWidget(private var listener: GiftListener?, zOrder: Int) : BaseWidget(true, false, true) {

    enum class GiftType { Gift_VideoH264, Gift_VideoWebm, Gift_PngList }

    interface GiftListener {
        fun onShowStart()

        fun onGiftBestTime()

        fun onShowSuccessed()

        fun onShowGiftError()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var autoRemove = true
    private var loop = false
    private var paused = false
    private var giftType: GiftType? = null
    private var path: String? = null
    private var repeat = 1
    private var surface: SourceBaseSurface? = null
    private var controller: IH5PlayContorlInterface? = null
    private val bestTimeTask = Runnable { listener?.onGiftBestTime() }

    init {
        setZOrder(zOrder)
    }

    fun setAutoRemove(autoRemove: Boolean) {
        this.autoRemove = autoRemove
    }

    fun setLoop(loop: Boolean) {
        this.loop = loop
    }

    /**
     * Plays the effect at [path] on [screen] in [rect]; [repeat] plays (0 with loop on plays until
     * removed); the best moment comes [bestTimeMs] after the start (none when 0 or less).
     */
    fun showGift(type: GiftType, screen: TargetScreenSurface?, path: String?, repeat: Int, rect: Rect?, bestTimeMs: Long) {
        if (screen == null || path.isNullOrEmpty()) {
            fail()
            return
        }
        this.giftType = type
        this.path = path
        this.repeat = if (loop) 0 else Math.max(repeat, 1)
        VideoRenderEngine.runOnRenderThread {
            release()
            if (!create()) {
                fail()
                return@runOnRenderThread
            }
            VideoRenderEngine.addWidget(this, screen, rect ?: screen.getViewport(), DisplayMode.FIT)
            mainHandler.post {
                listener?.onShowStart()
                mainHandler.removeCallbacks(bestTimeTask)
                if (bestTimeMs > 0) {
                    mainHandler.postDelayed(bestTimeTask, bestTimeMs)
                }
            }
        }
    }

    override fun create(): Boolean {
        val type = giftType ?: return super.create()
        val file = path ?: return false
        val made: SourceBaseSurface? = when (type) {
            GiftType.Gift_VideoH264 -> {
                val s = H264VideoBaseSurface(AppEnvLite.getContext(), VideoRenderEngine.getRenderHandler())
                if (s.initWithListener(file, repeat, videoListener) < 0) null else s.also { controller = it }
            }
            GiftType.Gift_VideoWebm -> {
                val s = WebmVideoBaseSurface(file, null, if (loop) 1 else 0)
                s.setPlayStateListener(webmListener)
                if (s.init() < 0) null else s.also { controller = it }
            }
            GiftType.Gift_PngList -> {
                val s = PNGListBaseSurface()
                if (s.init(file, repeat, picturesListener) < 0) null else s
            }
        }
        if (made == null) {
            return false
        }
        surface = made
        if (paused) {
            controller?.pause2()
        }
        return super.create()
    }

    private val videoListener = object : Video2BaseSurface.Video2BaseSurfaceListener {
        override fun onVideoStateChanged(baseSurface: Video2BaseSurface, state: Int, errorCode: Int) {
            if (state == Video2BaseSurface.VIDEO2_STATE_EOF) finish() else fail()
        }

        override fun onFirstFrame() {}
    }

    private val webmListener = object : IH5PlayStateListener {
        override fun onPlayCompleted(videoInfo: H5PlayVideoInfo?) = finish()

        override fun onPlayError(videoInfo: H5PlayVideoInfo?, code: Int) = fail()
    }

    private val picturesListener = PicturesBaseSurface.PicturesBaseSurfaceListener { _, state, _ ->
        if (state == PicturesBaseSurface.PICTURES_STATE_EOF) finish() else fail()
    }

    private fun finish() {
        mainHandler.post {
            mainHandler.removeCallbacks(bestTimeTask)
            listener?.onShowSuccessed()
            if (autoRemove) VideoRenderEngine.removeWidget(this, true)
        }
    }

    private fun fail() {
        mainHandler.post {
            mainHandler.removeCallbacks(bestTimeTask)
            listener?.onShowGiftError()
            VideoRenderEngine.removeWidget(this, true)
        }
    }

    /** Pauses or resumes the effect being played; a new effect starts in the same state. */
    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /** Applies the paused state to the effect on [screen]; [now] applies it at once. */
    fun applyPaused(screen: TargetScreenSurface?, paused: Boolean, now: Boolean) {
        this.paused = paused
        val apply = {
            if (paused) controller?.pause2() else controller?.start2()
            screen?.let { setVisible(it, true, now) }
        }
        if (now) apply() else VideoRenderEngine.runOnRenderThread { apply() }
    }

    override fun getSurface(): SourceBaseSurface? = surface

    override fun release() {
        val s = surface ?: return
        surface = null
        controller = null
        VideoRenderEngine.getBaseEngine().releaseBaseSurface(s)
    }

    override fun onDestroy() {
        mainHandler.removeCallbacks(bestTimeTask)
        super.onDestroy()
    }
}
