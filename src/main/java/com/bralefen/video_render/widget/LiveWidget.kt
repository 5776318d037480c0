package com.bralefen.video_render.widget

import android.util.Log
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IPlayerNetStatsListener
import com.bralefen.video_render.IVideoRenderItemCallback
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.VideoRenderItemContainer
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface
import java.nio.ByteBuffer

/**
 * Each widget owns one VideoRenderItemContainer. create() builds a LiveWidgetSurface around it and
 * registers the widget with VideoRenderEngine under the item's uid. onDestroy() removes that
 * registration and stops the container. Player callbacks that arrive through
 * IVideoRenderItemCallback are passed on to listener, netStatsListener or the engine's recorder
 * listener.
 */
open class LiveWidget(
    renderItemInfo: RenderItemInfo,
    isOneScreen: Boolean,
    zOrderMediaOverlay: Boolean,
    type: Int
) : BaseWidget(isOneScreen, zOrderMediaOverlay, false), IVideoRenderItemCallback, LiveWidgetSurface.LiveWidgetSurfaceListener {
    /**
     * Delegates straight to the container, which receives the mode value unchecked.
     */
    open fun setLiveMode(liveMode: Int) {
        this.itemContainer.changeLiveMode(liveMode)
    }

    var listener: LiveWidgetListener? = null
        set(value) {
            field = value
            // Assigning a non-null listener replays the stored info event only if the last
            // recorded code is 2001. Setting null just clears the field and keeps the stored code.
            if (value == null) return
            if (pendingInfoCode == 2001) value.onInfo(pendingInfoCode, pendingInfoExtra)
        }
    private var netStatsListener: IPlayerNetStatsListener? = null
    protected var renderItemInfo: RenderItemInfo = renderItemInfo
    override var type: Int = type
    private val tag = "LiveWidget"
    /**
     * create() gives the surface these defaults of 720 by 1280 until onSizeChanged overwrites both
     * fields.
     */
    var videoHeight: Int = 1280
    var videoWidth: Int = 720
    protected var surface: LiveWidgetSurface? = null
    var updateFrameListener: LiveWidgetUpdateFrameListener? = null
        set(value) {
            field = value
            // Before create() the surface is null, so nothing is wired here. create() reads this
            // field afterwards and wires the surface then. Assigning null detaches the surface's
            // listener.
            if (value == null) {
                surface?.updateFrameListener = null
                return
            }
            surface?.updateFrameListener = object : LiveWidgetSurface.LiveWidgetSurfaceUpdateFrameListener {
                override fun onFrameUpdate() {
                    value.onUpdateFrame()
                }
            }
        }

    fun setNetStatsListener(l: IPlayerNetStatsListener?) {
        netStatsListener = l
    }

    /**
     * create() reads this once and passes it to the surface as landMode. Subclasses override it to
     * change that value.
     */
    open val isMirrored: Boolean = false
    val uid: String?
        get() = renderItemInfo.uid
    open fun setMute(mute: Boolean) {
        this.itemContainer.setMute(mute)
    }

    /**
     * Built with the widget itself, so it exists before create() and is not touched by
     * releaseSurface(). onDestroy stops it and clears its render info.
     */
    val itemContainer = VideoRenderItemContainer(AppEnvLite.getContext())

    fun getCurrentStreamTime(): Long {
        return itemContainer.getCurrentStreamTime()
    }

    open fun getMediaInformation(): Map<String, Any>? {
        return itemContainer.getMediaInformation()
    }

    fun startAudioRecord() {
        itemContainer.startRecordAudio()
    }

    fun stopAudioRecord() {
        itemContainer.stopRecordAAC()
    }

    fun updateRenderInfo(info: RenderItemInfo) = updateLive(info)

    open fun updateLive(info: RenderItemInfo) {
        // An info equal to the current one under RenderItemInfo.equals causes no log and no engine
        // update.
        if (renderItemInfo.equals(info)) {
            return
        }
        // Logged as a warning with a throwable, so the call stack that changed the info appears in
        // the log.
        LivingLog.logWarningWithThrowable(
            tag, "updateLive old=${renderItemInfo} new=$info",
            java.lang.Exception("log")
        )
        renderItemInfo = info
        // The engine is told only after the field is replaced, so it reads the new info from this
        // widget.
        VideoRenderEngine.updateLiveWidget(this)
    }

    // Info code 2001 is kept so that a listener set later still receives it
    private var pendingInfoCode = -1
    /**
     * A value of -1 means nothing is stored. After a 2001 event these hold its extra until the
     * next 2001 replaces it.
     */
    private var pendingInfoExtra : Long = -1
    override fun onAttachScreen(targetScreenSurface: TargetScreenSurface) {
        LivingLog.logInfo(
            tag, "onAttachScreen target=$targetScreenSurface surface=${surface} $this"
        )
        // When a surface exists, this waits for its first frame before the base class attaches.
        // Before create() the surface is null and the wait is skipped.
        surface?.waitFirstFrame()
        super.onAttachScreen(targetScreenSurface)
    }


    override fun canAttach(targetScreenSurface: TargetScreenSurface, width: Int, height: Int): Boolean {
        return true
    }

    override fun create(): Boolean {
        super.create()
        // Registration happens before the surface is built, keyed by the uid held at this moment.
        VideoRenderEngine.registerLiveWidget(renderItemInfo.uid, this)
        val surface = LiveWidgetSurface(this)
        this.surface = surface
        // The surface starts with the current size fields. Later sizes reach it through
        // setSurfaceSize in onSizeChanged.
        surface.surfaceWidth = videoWidth
        surface.surfaceHeight = videoHeight
        surface.landMode = isMirrored
        val errorCode: Int = surface.initRender(itemContainer, renderItemInfo)
        // A nonzero code ends creation with false before the frame listener and the container
        // callback are set.
        if (errorCode != 0) {
            Log.e(tag, "surface init error=$errorCode")
            return false
        }
        // Copied into a local so the anonymous wrapper calls the listener present at this point.
        val q = updateFrameListener
        if (q != null) {
            surface.updateFrameListener = object : LiveWidgetSurface.LiveWidgetSurfaceUpdateFrameListener {
                override fun onFrameUpdate() {
                    q.onUpdateFrame()
                }
            }
        }
        // The container callback is set last, once the surface has initialised.
        itemContainer.setCallback(this)
        return true
    }

    override fun getSurface(): SourceBaseSurface? {
        return surface
    }

    /**
     * Hands the surface back to the render engine and clears the field. A repeat call finds null
     * and does nothing.
     */
    override fun releaseSurface() {
        surface?.let {
            VideoRenderEngine.getRenderEngine().releaseBaseSurface(it)
            surface = null
        }
    }

    override fun onBlurStarted() {}
    override fun onBlurStoped() {}

    /**
     * uid and sn come from the container's current render info, not from renderItemInfo, and are
     * null when the container has none.
     */
    override fun onBufferingProgress(percent: Int) {
        listener?.onBufferingProgress(
            itemContainer.renderItemInfo?.uid, itemContainer.renderItemInfo?.sn, percent
        )
    }

    override fun onBufferingStart() {
        listener?.onBufferingStart(
            itemContainer.renderItemInfo?.uid, itemContainer.renderItemInfo?.sn
        )
    }

    override fun onBufferingStop() {
        listener?.onBufferingStop(
            itemContainer.renderItemInfo?.uid, itemContainer.renderItemInfo?.sn
        )
    }

    override fun onByteEffectError(errorCode: Int, data: Any?) {}

    override fun onCapAudioPCM(
        numChannels: Int,
        sampleRate: Int,
        buffer: ByteBuffer?,
        presentationTimeUs: Long,
        bitsPerSample: Int,
        requiredSamplesPerChannel: Int,
        bitsPerSampleTotal: Int
    ) {
        // With no recorder listener registered on the engine, the PCM data is dropped. The
        // byte-array overload below behaves the same way.
        VideoRenderEngine.getRenderRecorderListener()?.onCapAudioPCM(numChannels, sampleRate, buffer, presentationTimeUs, bitsPerSample, requiredSamplesPerChannel, bitsPerSampleTotal)
    }

    override fun onCapAudioPCM(
        data: ByteArray?,
        size: Int,
        sampleRate: Int,
        bitsPerSample: Int
    ) {
        VideoRenderEngine.getRenderRecorderListener()?.onCapAudioPCM(data, size, sampleRate, bitsPerSample)
    }

    override fun onCompletion() {
        listener?.onCompletion()
    }

    override fun onCustomizeSeiMeta(type: Int, sei: ByteArray?, extend: ByteArray?) {}
    /**
     * Base teardown runs first. Then the widget is unregistered by its current uid, the container
     * is stopped with 0, and its render info is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        val uid = renderItemInfo.uid
        VideoRenderEngine.unregisterLiveWidget(uid)
        itemContainer.stop(0)
        itemContainer.setRenderInfo(null)
    }

    override fun onError(errorCode: Int, args: Long) {
        listener?.onError(errorCode, args)
    }

    override fun onFirstFrameAvailable() {
        LivingLog.logInfo(
            tag, "onFirstFrameAvailable uid=${renderItemInfo.uid} sn=${renderItemInfo.sn}" +
                    " renderType=${renderItemInfo.renderType} ${listener}"
        )
        // With no listener nothing is posted, so a listener set later never receives this
        // first-frame event.
        if (listener == null) return
        // Listener calls run on the engine handler. listener is read again inside run() because it
        // may change before the post executes.
        VideoRenderEngine.getHandler().post(object : Runnable {
            override fun run() {
                listener?.onSizeChanged(videoWidth, videoHeight)
                // If the container has no render info by then, onSizeChanged has already been sent
                // but onFirstFrame is skipped.
                val renderType: RenderItemInfo.RenderType = itemContainer.renderItemInfo?.renderType ?: return
                listener?.onFirstFrame(
                    itemContainer.renderItemInfo?.uid, itemContainer.renderItemInfo?.sn, renderType
                )
            }
        })
    }

    override fun onInfo(what: Int, arg1: Long) {
        // Only code 2001 is stored for replay. Every code, 2001 included, still goes at once to
        // the current listener.
        if (what == 2001) {
            this.pendingInfoCode = what;
            this.pendingInfoExtra = arg1;
             }
        listener?.onInfo(what, arg1)
    }

    override fun onPlayerNetStats(
        p0: Int, p1: Long, p2: Long, p3: Long, p4: Long, p5: Long, p6: Long, p7: Long, p8: Long,
        p9: Long
    ) {
        // All ten values are forwarded in order without being inspected.
        netStatsListener?.onPlayerNetStats(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9)
    }

    override fun onSeiMeta(sei: String?, sei_type: Int, sei_pts: Long, sei_data: ByteArray?) {
        listener?.onSeiMeta(sei, sei_type, sei_pts, sei_data)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        LivingLog.logInfo(
            tag, "onSizeChanged uid=${renderItemInfo.uid} sn=${renderItemInfo.sn}" +
                    " oldWidth=${videoWidth} newWidth=${width}, oldHeight=${videoHeight} newHeight=${height}  $listener"
        )
        // Example: a repeat report of 720 by 1280 when the fields already hold those values
        // returns here without resizing or notifying.
        if (this.videoWidth == width && videoHeight == height) {
            return
        }
        this.videoWidth = width
        this.videoHeight = height
        // The surface resize is queued to the render thread, while the container and listener are
        // told right away on this thread. The surface therefore need not have applied the new size
        // when the listener hears of it.
        VideoRenderEngine.runOnRenderThread {
            surface?.let {
                it.setSurfaceSize(width, height)
            }
        }
        itemContainer.onSurfaceTextureSizeChanged(width, height)
        listener?.onSizeChanged(width, height)
    }

    override fun onTargetFrame(data: ByteArray?, width: Int, height: Int) {
        // Frame data is forwarded unchanged. Nothing is delivered when no listener is set.
        listener?.onTargetFrame(data, width, height)
    }

    override fun toString(): String {
        return "LiveWidget: $renderItemInfo"
    }


}
