// Stand-in for the app's video render engine: keeps the widgets, screens and layouts and runs the
// engine's tasks on its threads, without drawing (no GL context is made).
package com.bralefen.video_render.engine

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener
import com.bralefen.env.AppEnvLite
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.IVideoAudioVolumeListener
import com.bralefen.video_render.IVideoRecordListener
import com.bralefen.video_render.IVideoRenderRecorder
import com.bralefen.video_render.IWarningListener
import com.bralefen.video_render.RenderRecorderListener
import com.bralefen.video_render.recoder.EngineVideoRecorder
import com.bralefen.video_render.recoder.VideoRecordAdapter
import com.bralefen.video_render.widget.BaseWidget
import com.bralefen.video_render.widget.IWidget
import com.bralefen.video_render.widget.LiveWidget
import com.bribenor.BaseEngineRenderer
import com.bribenor.BaseGLRenderer
import com.bribenor.BaseGLThread
import com.bribenor.FramebufferBaseSurface
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine
import java.nio.IntBuffer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

object VideoRenderEngine {
    private const val TAG = "VideoRenderEngine"
    private const val ENGINE_RENDERER_KEY = 0x7e4d
    private const val LIVE_FRAME_RATE = 15

    @JvmField
    val instance: VideoRenderEngine = this

    /** Thread of the engine's timed jobs (cache clearing, delayed layout). */
    @JvmStatic
    val renderThread: HandlerThread = HandlerThread("VideoRenderEngine").apply { start() }

    @JvmField
    val handler: Handler = Handler(renderThread.looper)

    private val playerThread = HandlerThread("VideoRenderPlayer").apply { start() }
    private val playerHandler = Handler(playerThread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The engine's GL renderer (no timed drawing): its worker runs the engine's GL tasks with the
     * stand-in EGL context current (so sources make their textures, nothing is drawn), and its
     * local surface and encoder serve the recorder.
     */
    val mBaseGlRenderer: BaseGLRenderer by lazy {
        BaseGLRenderer().also { it.init(true, null, null, false) }
    }

    private val glThread: BaseGLThread get() = mBaseGlRenderer

    private val liveWidgets = ConcurrentHashMap<String, LiveWidget>()
    private val screenWidgets = ConcurrentHashMap<TargetScreenSurface, MutableSet<IWidget>>()
    private val mainScreen = TargetScreenSurface("main")

    @Volatile
    private var paused = false
    @Volatile
    private var renderEnabled = true
    @Volatile
    private var renderStateReason = 0
    private var warningListener: IWarningListener? = null
    private var audioVolumeListener: IVideoAudioVolumeListener? = null
    private var renderRecorderListener: RenderRecorderListener? = null

    @JvmStatic
    fun getHandler(): Handler = handler

    @JvmStatic
    fun getRenderHandler(): Handler = handler

    @JvmStatic
    fun getMainHandler(): Handler = mainHandler

    /** The GL worker the widgets' surfaces live on. */
    @JvmStatic
    fun getBaseGLThread(): BaseGLThread = glThread

    @JvmStatic
    fun getEngine(): BaseGLThread = glThread

    @JvmStatic
    fun getBaseEngine(): BaseGLThread = glThread

    @JvmStatic
    fun getRenderEngine(): BaseGLThread = glThread

    /** The shared 3D engine, or null when it cannot start. */
    @JvmStatic
    fun getBaseEngineRenderer(): BaseEngineRenderer? =
        BaseEngineRenderer.getInstance(ENGINE_RENDERER_KEY, AppEnvLite.getContext(), false)

    @JvmStatic
    fun getOgreContext(): BaseEngineRenderer? = getBaseEngineRenderer()

    @JvmStatic
    fun getWarningListener(): IWarningListener? = warningListener

    /**
     * Hears the loudness of the played streams while enabled; false stops it. Every
     * VOLUME_INTERVAL_MS the playing live widgets' players are asked (a player that can't tell, -1,
     * is left out) and the list goes to the listener on the main thread.
     */
    @JvmStatic
    fun setAudioVolumeListener(enabled: Boolean, listener: IVideoAudioVolumeListener?) {
        audioVolumeListener = if (enabled) listener else null
        handler.removeCallbacks(volumeReport)
        if (audioVolumeListener != null) {
            handler.post(volumeReport)
        }
    }

    private const val VOLUME_INTERVAL_MS = 300L

    private val volumeReport: Runnable = object : Runnable {
        override fun run() {
            val listener = audioVolumeListener ?: return
            val audios = liveWidgets.values
                .filter { it.itemContainer.isPlaying && it.itemContainer.audioVolumeIndication >= 0 }
                .map { widget ->
                    IVideoAudioVolumeListener.AudioVolumeInfo().apply {
                        uid = widget.uid
                        volume = widget.itemContainer.audioVolumeIndication
                    }
                }.toTypedArray()
            mainHandler.post {
                if (audioVolumeListener === listener) {
                    listener.onAudioVolumeIndication(audios)
                }
            }
            handler.postDelayed(this, VOLUME_INTERVAL_MS)
        }
    }

    @JvmStatic
    fun getRenderRecorderListener(): RenderRecorderListener? = renderRecorderListener

    /** The screen of the live being made or watched. */
    @JvmStatic
    fun getMainScreen(): TargetScreenSurface = mainScreen

    fun getMainSurface(): TargetScreenSurface = mainScreen

    private fun onGLThread(): Boolean = Thread.currentThread() === glThread.workThread

    /** Runs the block on the GL worker: at once when already there, else queued. */
    @JvmStatic
    fun runOnRenderThread(block: () -> Unit) {
        if (onGLThread()) {
            block()
        } else {
            glThread.AsyncQueueEvent(BaseGLThread.MSG_ID_NORMAL) { block() }
        }
    }

    @JvmStatic
    fun runInRenderThread(block: () -> Unit) = runOnRenderThread(block)

    @JvmStatic
    fun runOnGLThread(block: () -> Unit) = runOnRenderThread(block)

    @JvmStatic
    fun runOnEngineThread(block: () -> Unit) = runOnRenderThread(block)

    /** Queues the block behind the GL work already queued. */
    @JvmStatic
    fun queueGlTask(block: () -> Unit) {
        glThread.AsyncQueueEvent(BaseGLThread.MSG_ID_NORMAL) { block() }
    }

    @JvmStatic
    fun queueEvent(block: () -> Unit) = queueGlTask(block)

    /** Runs the block after the frame being drawn; nothing is drawn, so after the queued GL work. */
    @JvmStatic
    fun queueAfterFrame(block: () -> Unit) = queueGlTask(block)

    /** Posts the block to the engine's timed-job thread. */
    @JvmStatic
    fun post(block: () -> Unit) {
        handler.post { block() }
    }

    @JvmStatic
    fun postTask(block: () -> Unit) = post(block)

    /** Runs the block on the thread the players are driven from. */
    @JvmStatic
    fun runOnPlayerThread(block: () -> Unit) {
        if (Looper.myLooper() == playerThread.looper) {
            block()
        } else {
            playerHandler.post { block() }
        }
    }

    // region live widgets by uid

    @JvmStatic
    fun registerLiveWidget(uid: String?, widget: LiveWidget) {
        if (uid != null) liveWidgets[uid] = widget
    }

    @JvmStatic
    fun unregisterLiveWidget(uid: String?) {
        if (uid != null) liveWidgets.remove(uid)
    }

    /** The live widget of the user, if one exists. */
    @JvmStatic
    fun findWidget(uid: String?): LiveWidget? = if (uid == null) null else liveWidgets[uid]

    @JvmStatic
    fun getLiveWidget(uid: String?): LiveWidget? = findWidget(uid)

    @JvmStatic
    fun getWidget(key: String?): LiveWidget? = findWidget(key)

    @JvmStatic
    fun getWidgets(): Map<String, LiveWidget> = Collections.unmodifiableMap(HashMap(liveWidgets))

    /** The widget's render info changed: it is filed under its current uid again. */
    @JvmStatic
    fun updateLiveWidget(widget: LiveWidget) {
        liveWidgets.entries.removeAll { it.value === widget }
        widget.uid?.let { liveWidgets[it] = widget }
    }

    // endregion

    // region widgets on screens

    private fun attach(widget: IWidget, screen: TargetScreenSurface, rect: Rect, mode: DisplayMode) {
        if (widget is BaseWidget) {
            if (!widget.isCreated && !widget.create()) {
                Log.e(TAG, "create failed $widget")
                return
            }
            if (!widget.canAttach(screen, screen.getWidth(), screen.getHeight())) {
                return
            }
            if (widget.isOneScreen) {
                widget.getScreens().filter { it !== screen }.forEach { detach(widget, it) }
            }
        }
        screenWidgets.getOrPut(screen) { Collections.newSetFromMap(ConcurrentHashMap()) }.add(widget)
        if (widget is BaseWidget) {
            widget.render(screen, rect, mode)
            widget.onAttachScreen(screen)
        }
    }

    private fun detach(widget: IWidget, screen: TargetScreenSurface) {
        screenWidgets[screen]?.remove(widget)
        if (widget is BaseWidget) widget.detachScreen(screen)
    }

    /** Creates the widget if needed and shows it on the screen in the rect. */
    @JvmStatic
    fun addWidget(widget: IWidget?, screen: TargetScreenSurface?, rect: Rect?, mode: DisplayMode) {
        if (widget == null || screen == null) {
            Log.e(TAG, "addWidget widget=$widget screen=$screen")
            return
        }
        val layout = Rect(rect ?: screen.getViewport())
        runOnRenderThread { attach(widget, screen, layout, mode) }
    }

    @JvmStatic
    fun addWidgetToScreen(widget: IWidget?, screen: TargetScreenSurface?, rect: Rect?, mode: DisplayMode) =
        addWidget(widget, screen, rect, mode)

    @JvmStatic
    fun addWidgetToScreen(screen: TargetScreenSurface?, widget: IWidget?, rect: Rect?, mode: DisplayMode) =
        addWidget(widget, screen, rect, mode)

    private fun layout(widget: IWidget?, rect: Rect?, screen: TargetScreenSurface?, mode: DisplayMode?) {
        if (widget !is BaseWidget || rect == null || screen == null) return
        val r = Rect(rect)
        runOnRenderThread { widget.render(screen, r, mode ?: widget.getDisplayMode(screen)) }
    }

    @JvmStatic
    @JvmOverloads
    fun setWidgetLayout(widget: IWidget?, rect: Rect?, screen: TargetScreenSurface?, mode: DisplayMode? = null) =
        layout(widget, rect, screen, mode)

    @JvmStatic
    fun updateWidgetLayout(widget: IWidget?, rect: Rect?, screen: TargetScreenSurface?, mode: DisplayMode?) =
        layout(widget, rect, screen, mode)

    @JvmStatic
    @JvmOverloads
    fun updateWidgetRect(widget: IWidget?, rect: Rect?, screen: TargetScreenSurface?, mode: DisplayMode? = null) =
        layout(widget, rect, screen, mode)

    @JvmStatic
    fun updateWidgetPosition(widget: IWidget?, rect: Rect?, screen: TargetScreenSurface?) =
        layout(widget, rect, screen, null)

    @JvmStatic
    fun setWidgetRect(widget: IWidget?, rect: Rect?, screen: TargetScreenSurface?) =
        layout(widget, rect, screen, null)

    @JvmStatic
    @JvmOverloads
    fun updateWidgetViewport(widget: IWidget?, rect: Rect?, screen: TargetScreenSurface?, mode: DisplayMode? = null) =
        layout(widget, rect, screen, mode)

    /**
     * The widget's picture source changed: it is laid out again on every screen it is on (at once
     * when called on the render thread, else queued there).
     */
    @JvmStatic
    fun notifyWidgetChanged(widget: IWidget?, now: Boolean) {
        val w = widget as? BaseWidget ?: return
        runOnRenderThread { w.getScreens().forEach { w.render(it, w.getScreenLayout(it), w.getDisplayMode(it)) } }
    }

    /** Draws the widget above (or back among) the widgets of its z order. */
    @JvmStatic
    fun setWidgetOnTop(widget: IWidget?, top: Boolean) {
        (widget as? BaseWidget)?.setSubZorder(if (top) Int.MAX_VALUE else 0)
    }

    /** Takes the widget off every screen and destroys it; the callback runs afterwards. */
    @JvmStatic
    @JvmOverloads
    fun removeWidget(widget: IWidget?, now: Boolean = true, callback: (() -> Unit)? = null) {
        if (widget == null) return
        runOnRenderThread {
            screenWidgets.keys.forEach { detach(widget, it) }
            liveWidgets.entries.removeAll { it.value === widget }
            if (widget is BaseWidget) widget.onDestroy()
            callback?.invoke()
        }
    }

    /** Removes the live widget of the user. */
    @JvmStatic
    fun removeWidget(uid: String?, now: Boolean) {
        removeWidget(findWidget(uid), now)
    }

    /** Takes the widget off one screen only; it stays alive for its other screens. */
    @JvmStatic
    fun removeWidget(screen: TargetScreenSurface?, widget: IWidget?, now: Boolean) {
        if (screen == null || widget == null) return
        runOnRenderThread { detach(widget, screen) }
    }

    /**
     * Takes the widget off the screen; a widget then shown on no screen is removed (it leaves the
     * widgets by uid), as a room that is left lets its players go.
     */
    @JvmStatic
    fun removeFromScreen(screen: TargetScreenSurface?, widget: IWidget?, now: Boolean) {
        if (screen == null || widget == null) return
        runOnRenderThread {
            detach(widget, screen)
            if ((widget as? BaseWidget)?.getScreens()?.isEmpty() != false) removeWidget(widget, now)
        }
    }

    @JvmStatic
    fun releaseWidget(widget: IWidget?, now: Boolean) = removeWidget(widget, now)

    @JvmStatic
    fun removeAllWidgets() {
        val all = HashSet<IWidget>()
        screenWidgets.values.forEach { all.addAll(it) }
        all.addAll(liveWidgets.values)
        all.forEach { removeWidget(it, true) }
    }

    /** The widgets shown on the screen now. */
    @JvmStatic
    fun getScreenWidgets(screen: TargetScreenSurface): List<IWidget> = screenWidgets[screen]?.let { ArrayList(it) } ?: emptyList()

    /** The screen's view goes away: its widgets leave it and the screen is forgotten. */
    @JvmStatic
    fun releaseSurface(screen: TargetScreenSurface?, now: Boolean) {
        if (screen == null) return
        runOnRenderThread {
            screenWidgets.remove(screen)?.forEach { if (it is BaseWidget) it.detachScreen(screen) }
            screen.setBaseSurface(null)
        }
    }

    @JvmStatic
    fun releaseRenderView(screen: TargetScreenSurface?, now: Boolean) = releaseSurface(screen, now)

    private val offscreenListeners = ConcurrentHashMap<TargetScreenSurface, BaseGLRenderer.ScreenSurfaceListener>()

    /** A screen with no view behind it (an offscreen target); the listener hears its size changes. */
    @JvmStatic
    fun createScreenSurface(name: String, listener: BaseGLRenderer.ScreenSurfaceListener?): TargetScreenSurface {
        val screen = TargetScreenSurface(name)
        if (listener != null) offscreenListeners[screen] = listener
        return screen
    }

    @JvmStatic
    fun setSurfaceSize(screen: TargetScreenSurface?, width: Int, height: Int) {
        if (screen == null) return
        screen.setSize(width, height)
        offscreenListeners[screen]?.let { runOnRenderThread { it.onScreenSurfaceChanged(width, height) } }
    }

    /** Hears the picture of a screen taken by takeScreenshot; null when it could not be read. */
    interface IScreenshotListener {
        fun onScreenshot(bitmap: Bitmap?)
    }

    /**
     * Reads the screen's picture on the render thread and hands it to the listener on the main
     * thread. Only a screen drawn into an offscreen framebuffer can be read back.
     */
    @JvmStatic
    fun takeScreenshot(screen: TargetScreenSurface?, listener: IScreenshotListener?) {
        if (listener == null) return
        queueGlTask {
            val surface = screen?.baseSurface as? FramebufferBaseSurface
            val width = screen?.width ?: 0
            val height = screen?.height ?: 0
            var bitmap: Bitmap? = null
            if (surface != null && width > 0 && height > 0) {
                val pixels = IntBuffer.allocate(width * height)
                if (surface.readPixels(0, 0, width, height, pixels) == 0) {
                    val raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    raw.copyPixelsFromBuffer(pixels)
                    // GL rows run bottom to top.
                    val flip = Matrix().apply { preScale(1f, -1f) }
                    bitmap = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false)
                }
            }
            mainHandler.post { listener.onScreenshot(bitmap) }
        }
    }

    @JvmStatic
    fun releaseScreenSurface(screen: TargetScreenSurface?) {
        if (screen == null) return
        offscreenListeners.remove(screen)
        releaseSurface(screen, true)
    }

    // endregion

    // region live push (anchor side)

    /** Size of the pushed picture, set when the live starts. */
    @Volatile
    private var outputWidth = 0
    @Volatile
    private var outputHeight = 0

    /** The push engine the live picture goes to; the stand-in only keeps it until the live ends. */
    @Volatile
    private var hostInEngine: QHLiveCloudHostInEngine? = null

    @JvmStatic
    fun setOutputSize(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
    }

    /** The size of the live picture, as the anchor screen sets it before pushing. */
    @JvmStatic
    fun setSurfaceSize(width: Int, height: Int) = setOutputSize(width, height)

    @JvmStatic
    fun setHostInEngine(engine: QHLiveCloudHostInEngine?) {
        hostInEngine = engine
    }

    /** The push engine set by the anchor screen, or null while none is; link players read its remote streams. */
    fun getHostInEngine(): QHLiveCloudHostInEngine? = hostInEngine

    /** The engine as the link views reach it. */
    @JvmField
    val engine: VideoRenderEngine = this

    /** Whether the local (link) audio goes into the pushed mix; the stand-in mixes no audio and keeps the state. */
    @Volatile
    private var audioEnabled = true

    /** Told of the link pictures' frames while the anchor links (null when the link stops). */
    @Volatile
    private var linkListener: OnLinkUpdateFrameListener? = null

    @JvmStatic
    fun setAudioEnabled(enabled: Boolean) {
        audioEnabled = enabled
    }

    @JvmStatic
    fun setLinkListener(listener: OnLinkUpdateFrameListener?) {
        linkListener = listener
    }

    /** The surface the live picture is drawn into for pushing (null stops drawing it). */
    @JvmStatic
    fun setOutputSurface(texture: SurfaceTexture?, width: Int, height: Int, frameRate: Int) {
        queueGlTask { mBaseGlRenderer.setLiveSurfaceTexture(texture, width, height, frameRate) }
    }

    /** Starts encoding the live picture; encoded frames go to the listener. */
    @JvmStatic
    fun startRecord(listener: IVideoRecordListener?, bitrate: Int, audioBuffer: Int) {
        val width = outputWidth
        val height = outputHeight
        queueGlTask {
            mBaseGlRenderer.openLiveEncode(VideoRecordAdapter(listener, false), width, height, bitrate,
                LIVE_FRAME_RATE, LIVE_FRAME_RATE * 2, 0)
        }
    }

    /** A recorder of the engine's picture at the live's size (mirror: the recording is flipped). */
    @JvmStatic
    fun createRecorder(mirror: Boolean): IVideoRenderRecorder = EngineVideoRecorder(mirror, outputWidth, outputHeight)

    @JvmStatic
    fun stopRecord() {
        queueGlTask { mBaseGlRenderer.closeLiveEncode() }
    }

    /** A new bitrate for the running live encoder. */
    @JvmStatic
    fun setVideoBitrate(bitrate: Int) {
        queueGlTask { mBaseGlRenderer.setLiveBitrate(bitrate) }
    }

    /** The live ended: encoding stops, the push surface and the push engine are let go. */
    @JvmStatic
    fun releaseLiveRender() {
        stopRecord()
        setOutputSurface(null, 0, 0, LIVE_FRAME_RATE)
        hostInEngine = null
    }

    // endregion

    // region run state

    @JvmStatic
    fun pause() {
        paused = true
    }

    @JvmStatic
    fun resume() {
        paused = false
    }

    @JvmStatic
    fun isPaused(): Boolean = paused

    /** Paused while the watching screen is covered (a call, another app in front). */
    @JvmStatic
    fun setRenderPaused(paused: Boolean) {
        this.paused = paused
    }

    /** The screen showing the engine came to the front: rendering goes on. */
    @JvmStatic
    fun onActivityStart() {
        paused = false
    }

    /** The screen showing the engine went to the back: nothing is shown until it starts again. */
    @JvmStatic
    fun onActivityStop() {
        paused = true
    }

    /** Stops the players of the live widgets still kept (their widgets stay). */
    @JvmStatic
    fun releasePlayers(now: Boolean) {
        liveWidgets.values.forEach { it.itemContainer.stop(0) }
    }

    /** Ends the camera preview: the widgets stay, nothing new is shown until resume. */
    @JvmStatic
    fun stopPreview() {
        paused = true
    }

    /** Whether the screen shows the rendered picture, and why it changed. */
    @JvmStatic
    fun updateRenderState(enabled: Boolean, reason: Int) {
        renderEnabled = enabled
        renderStateReason = reason
    }

    @JvmStatic
    fun isRenderEnabled(): Boolean = renderEnabled

    // endregion
}
