/*
 * Composites a transparent, layered scene into this TextureView through a GL renderer and an
 * engine renderer that are both looked up by this view's hashCode(). initialize() must run first:
 * it creates the screen surface, whose first reported size is stored and unlocks
 * applyCartoonConfig and applyCartoonLayers. Those build 720x1280 offscreen framebuffers, fit them
 * onto the screen and local surfaces, and stack engine cartoon layers, bitmaps, bar renders and
 * video on them. Most setup, relayout and teardown runs as events queued on the GL renderer, and
 * those events share the offset, view-size and surface fields. releaseOverlays, releaseAllSurfaces
 * and release undo this work in separate steps.
 */
package com.bralefen.guard.view

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import com.bralefen.cloudcontrol.config.RecordScreenConfig
import com.bralefen.editvideo.sdk.BaseProc
import com.bralefen.video_render.SingleBaseGlRenderer
import com.bralefen.video_render.base.SurfaceHolderCallback
import com.bralefen.virtualimage.view.OnSurfaceChangeListener
import com.bralefen.virtualimage.view.VirtualImageTextureView
import com.welsatix.ogre.MTOgreCartoonLayer
import com.welsatix.ogre.base.MTOgreBaseLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.utils.MTUtils
import com.bribenor.BackgroundBaseRender
import com.bribenor.BaseEngineRenderer
import com.bribenor.BaseGLRenderer
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.BitmapBaseSurface
import com.bribenor.EngineSurfaceTextureBaseSurface
import com.bribenor.FramebufferBaseSurface
import com.bribenor.TransparentBaseRender
import com.bribenor.VideoBaseSurface

class ArenaVirtualTextureView : TextureView {
    private val logTag = "ArenaVirtualTextureView"
    /**
     * Compared against one fixed model string; when it matches, BaseProc.init and all renderer
     * setup are skipped, so glRenderer stays null and the methods that check it do nothing.
     */
    private val isEmulator = TextUtils.equals("AOSP on ARM Emulator", Build.MODEL)
    /**
     * Read once at construction, so later changes to the record config don't reach an existing
     * view.
     */
    private val configWidth = RecordScreenConfig.getRecordWidth()
    // 16:9 height for the configured width, rounded down to an even value
    private val configHeight = ((configWidth.times(16)) / 9).let {
        // The parity test repeats the same quotient; for example, width 720 gives 11520 / 9 =
        // 1280, which is even and kept, while width 721 gives 11536 / 9 = 1281, which is odd and
        // becomes 1280.
        if (configWidth.times(16) / 9 % 2 == 0) {
            it
        } else {
            it - 1
        }
    }
    /**
     * Framebuffer size used by both apply methods, and the starting value of viewWidth and
     * viewHeight.
     */
    private val defaultWidth = 720
    private val defaultHeight = 1280
    private var surfaceCallback: SurfaceHolderCallback? = null
    private var glRenderer: SingleBaseGlRenderer? = null
    private var engineRenderer: BaseEngineRenderer? = null
    /**
     * Opaque handle returned by newScreenSurface; every screen call on the renderer takes it back,
     * and release() sets it to null.
     */
    private var screenSurface: Any? = null
    /**
     * Built by applyCartoonLayers and holds bitmaps, bars, video and the main cartoon layer; the
     * mask framebuffer below is built by applyCartoonConfig and holds only the overlay cartoon
     * layer.
     */
    private var mainFramebufferSurface: FramebufferBaseSurface? = null
    private var maskFramebufferSurface: FramebufferBaseSurface? = null
    private var bottomBitmapSurface: BitmapBaseSurface? = null
    private var leftBitmapSurface: BitmapBaseSurface? = null
    /**
     * Pairs with leftBitmapSurface so setBitmapAlphas can change its alpha; both are set and
     * cleared together.
     */
    private var leftBitmapRender: TransparentBaseRender? = null
    private var leftBitmapWidth = 0
    /**
     * Also overwritten with the right bitmap's height when setBitmaps gets a right bitmap, and
     * both side viewports read it.
     */
    private var leftBitmapHeight = 0
    private var rightBitmapSurface: BitmapBaseSurface? = null
    private var rightBitmapRender: TransparentBaseRender? = null
    private var rightBitmapWidth = 0
    private var overlayBitmapSurface: BitmapBaseSurface? = null
    private var topBitmapSurface: BitmapBaseSurface? = null
    private var videoSurface: VideoBaseSurface? = null
    /**
     * Layout box inside the framebuffer; applyCartoonLayers sets the width to 720 and derives the
     * height from the left bitmap.
     */
    private var viewHeight = defaultHeight
    private var viewWidth = defaultWidth
    /**
     * Framebuffer-pixel origin set by both apply methods; every bitmap, bar and video viewport
     * adds these.
     */
    private var offsetX = 0
    private var offsetY = 0
    /**
     * Stay 0 until the first screen size callback; while either is 0, the apply methods return
     * false and takeSnapshot does nothing.
     */
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    private var cartoonLayer: MTOgreBaseLayer? = null
    /**
     * Engine surfaces are created on first use and reused by later apply calls: engineSurface on
     * the main framebuffer, mirrorEngineSurface on the mask.
     */
    private var engineSurface: EngineSurfaceTextureBaseSurface? = null
    private var mirrorEngineSurface: EngineSurfaceTextureBaseSurface? = null
    private var overlayCartoonLayer: MTOgreBaseLayer? = null
    /**
     * Each bar keeps its render and the handle returned by addBaseRender; a non-null handle makes
     * applyCartoonLayers skip re-creating that bar until releaseAllSurfaces clears it.
     */
    private var haemalLeftRender: BackgroundBaseRender? = null
    private var haemalRightRender: BackgroundBaseRender? = null
    private var angerLeftRender: BackgroundBaseRender? = null
    private var angerRightRender: BackgroundBaseRender? = null
    private var haemalLeftRenderHandle: BaseRender? = null
    private var haemalRightRenderHandle: BaseRender? = null
    private var angerLeftRenderHandle: BaseRender? = null
    private var angerRightRenderHandle: BaseRender? = null
    private var surfaceChangeListener: OnSurfaceChangeListener? = null
    /**
     * Always false; passed as the mirror flag to both framebuffers and printed in the
     * createMirrorSurface error log.
     */
    private val liveMirror = false
    /**
     * Bar and side-bitmap layout constants in framebuffer pixels: bars are placed above offsetY by
     * their margin, side bitmaps sit horizontalGap left and right of the center, and verticalGap
     * is the largest downward shift setBitmapAlphas applies.
     */
    private val haemalHeight = 27
    private val haemalMargin = 29
    private val angerHeight = 8
    private val angerOffset = 38
    private val verticalGap = 20
    private val horizontalGap = 120
    private val bottomGap = 300

    /**
     * Runs before the constructor body, so native processing is set up for every instance unless
     * it is on the emulator.
     */
    init {
        if (!isEmulator) {
            BaseProc.init()
        }
    }

    /**
     * The only constructor takes attributes, so the view is built through layout inflation or with
     * an explicit AttributeSet.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Must be called before the other methods; a non-opaque TextureView lets the transparent
     * background set in setupScreenBackground show what lies behind the view.
     */
    fun initialize() {
        isOpaque = false
        initRenderers()
    }

    private fun initRenderers() {
        if (isEmulator) {
            return
        }
        // The engine renderer exists only on API 21 and above; without it createMirrorSurface
        // returns null and neither cartoon layer is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            engineRenderer = BaseEngineRenderer.getInstance(hashCode(), context.applicationContext, false)
        }
        // Looked up by hashCode(), the same key release() uses to free it; a null result leaves
        // the view without a renderer.
        glRenderer = SingleBaseGlRenderer.getInstance(hashCode())
        if (glRenderer == null) {
            return
        }
        // Frame rate for the screen surface, lowered to 5 when the shared low-performance flag is
        // set.
        val fps = if (VirtualImageTextureView.lowPerformanceMode) 5 else 15
        // screenSurface is assigned inside this event and read below by setupScreenBackground and
        // SurfaceHolderCallback, so the event has to have finished before those lines run.
        glRenderer!!.SyncQueueEvent(0, Runnable {
            screenSurface = glRenderer?.newScreenSurface(
                fps, object : BaseGLRenderer.ScreenSurfaceListener {
                    override fun onScreenSurfaceCreated() {}
                    override fun onScreenSurfaceDrawnFirst() {}
                    // Runs the listener and then queues the framebuffer fitting, using the stored
                    // size.
                    override fun onScreenSurfaceChanged(width: Int, height: Int) {
                        // Only the first size change is taken over.
                        if (surfaceWidth == 0 && surfaceHeight == 0) {
                            surfaceWidth = width
                            surfaceHeight = height
                            surfaceChangeListener?.onSurfaceChanged(width, height)
                            fitSurfacesToViewport(width, height)
                        }
                    }
                })
        })
        // Queues clearing the screen surface to fully transparent black and drawing it once.
        setupScreenBackground()
        // The callback gets the renderer and screen surface and then becomes this TextureView's
        // surfaceTextureListener, so the view's surface lifecycle is forwarded to the renderer.
        surfaceCallback = SurfaceHolderCallback(glRenderer, screenSurface)
        surfaceTextureListener = surfaceCallback
    }

    /**
     * Frees the screen surface on the GL thread and both renderer instances by key; framebuffers
     * and layers are not touched here, because releaseOverlays and releaseAllSurfaces handle
     * those.
     */
    fun release() {
        glRenderer?.SyncQueueEvent(0, Runnable {
            if (screenSurface != null) {
                glRenderer?.releaseScreenSurface(screenSurface)
                screenSurface = null
            }
        })
        SingleBaseGlRenderer.releaseInstance(hashCode())
        if (engineRenderer != null) {
            BaseEngineRenderer.releaseInstance(hashCode())
            engineRenderer = null
        }
    }

    private fun setupScreenBackground() {
        // Only reached after initRenderers has checked glRenderer for null.
        glRenderer!!.queueEvent(Runnable {
            glRenderer!!.getScreenBaseSurface(screenSurface)?.setBackgroundColor(0F, 0F, 0F, 0F)
            glRenderer!!.drawScreenBaseSurface(screenSurface)
        })
    }

    /**
     * Runs on the caller's thread and affects only the main cartoon layer, and only when that
     * layer is an MTOgreCartoonLayer.
     */
    fun seekCartoonStory(index: Int) {
        if (cartoonLayer is MTOgreCartoonLayer) {
            (cartoonLayer as MTOgreCartoonLayer).seekStoryUnit(index)
        }
    }

    /**
     * These setters write fields that queued GL events read, without queuing anything themselves;
     * the apply methods call them from inside their own events.
     */
    fun setViewHeight(viewHeight: Int) {
        this.viewHeight = viewHeight
    }

    fun setViewWidth(viewWidth: Int) {
        this.viewWidth = viewWidth
    }

    fun setOffsetX(offsetX: Int) {
        this.offsetX = offsetX
    }

    fun setOffsetY(offsetY: Int) {
        this.offsetY = offsetY
    }

    /** Fits both framebuffer surfaces to the size of the screen surface. */
    private fun fitSurfacesToViewport(width: Int, height: Int) {
        // Null-safe calls skip any framebuffer that doesn't exist yet; both are fitted in FIT mode
        // to the full screen size.
        glRenderer?.queueEvent(Runnable {
            maskFramebufferSurface?.setViewportOnTarget(
                glRenderer?.getScreenBaseSurface(screenSurface),
                BaseRender.DisplayMode.FIT, 0, 0, width, height,
            )
            mainFramebufferSurface?.setViewportOnTarget(
                glRenderer?.getScreenBaseSurface(screenSurface),
                BaseRender.DisplayMode.FIT, 0, 0, width, height,
            )
        })
    }

    /** Create cartoon layer */
    fun applyCartoonConfig(config: String, bgBitmap: Bitmap?, offsetX: Float, offsetY: Float, pwidth: Float, height: Float, listener: MTOgreBaseListener): Boolean {
        // Returns false without queuing when the config string is invalid, there is no renderer,
        // or no screen size has arrived; true only means the work was queued.
        if (MTUtils.isValidString(config) && glRenderer != null && surfaceWidth != 0 && surfaceHeight != 0) {
            glRenderer!!.queueEvent(Runnable {
                // Any earlier mask framebuffer is released first, so repeated calls replace it.
                if (maskFramebufferSurface != null) {
                    maskFramebufferSurface!!.release()
                    maskFramebufferSurface = null
                }
                val localWidth = defaultWidth
                val localHeight = defaultHeight
                setOffsetX(offsetX.toInt())
                // offsetX is truncated as given, but offsetY is measured from the bottom in
                // fractions of 1280; for example, offsetY 0.2 and height 0.5 give 1280 * 0.8 - 0.5
                // * 1280 = 1024 - 640 = 384.
                setOffsetY((localHeight * (1 - offsetY) - height * localHeight).toInt())
                setViewWidth(localWidth)
                var displayMode = BaseRender.DisplayMode.FULL
                val clipWidth = surfaceWidth
                var clipHeight = surfaceHeight
                var clipOffset = 0
                // Compares screen and framebuffer aspect; for a 1080x2400 screen, ratio1 2.22 >
                // 1.78, so clipHeight = 1080 * 1280 / 720 = 1920 and clipOffset = (2400 - 1920) /
                // 2 = 240. A 1080x1920 screen keeps FULL at full size, and a 1200x1920 screen
                // (1.6) switches to CLIP at full size.
                val ratio1 = surfaceHeight.toFloat() / surfaceWidth
                val ratio2 = localHeight / localWidth.toFloat()
                // A taller screen gets the framebuffer centered vertically.
                if (ratio1 > ratio2) {
                    clipHeight = (surfaceWidth * localHeight / localWidth.toFloat()).toInt()
                    clipOffset = (surfaceHeight - clipHeight) / 2
                } else if (ratio1 < ratio2) {
                    displayMode = BaseRender.DisplayMode.CLIP
                }
                maskFramebufferSurface = FramebufferBaseSurface()
                maskFramebufferSurface!!.init(null, localWidth, localHeight)
                maskFramebufferSurface!!.setBackgroundColor(0F, 0F, 0F, 0F)
                glRenderer?.let {
                    // The framebuffer is added to both the screen surface and the renderer's local
                    // surface, so it draws into each, each with its own viewport.
                    maskFramebufferSurface!!.setMirroredOnTarget(it.getScreenBaseSurface(screenSurface), liveMirror)
                    maskFramebufferSurface!!.setMirroredOnTarget(it.localBaseSurface, liveMirror)
                    it.addBaseRender(maskFramebufferSurface, it.getScreenBaseSurface(screenSurface), true)
                    it.addBaseRender(maskFramebufferSurface, it.localBaseSurface, true)
                    maskFramebufferSurface!!.setViewportOnTarget(it.getScreenBaseSurface(screenSurface), displayMode, 0, clipOffset, clipWidth, clipHeight)
                    // Maps the screen viewport into render-size space; for a portrait 1080x2400
                    // screen with config width 720, widthFactor = 1080 / 720 = 1.5 and
                    // heightFactor = 2400 / 1280 = 1.875. The local viewport is then (0, 128, 720,
                    // 1024).
                    val widthFactor = surfaceWidth.toFloat() / getRenderHeight()
                    val heightFactor = surfaceHeight.toFloat() / getRenderWidth()
                    maskFramebufferSurface!!.setViewportOnTarget(
                        it.localBaseSurface,
                        displayMode,
                        (0 / widthFactor).toInt(),
                        (clipOffset / heightFactor).toInt(),
                        (clipWidth / widthFactor).toInt(),
                        (clipHeight / heightFactor).toInt(),
                    )
                }
                (mirrorEngineSurface ?: createMirrorSurface(maskFramebufferSurface, 0, -41, defaultWidth, defaultHeight)?.also { mirrorEngineSurface = it })?.also { engineSurfaceTextureBaseSurface ->
                    engineSurfaceTextureBaseSurface.setZOrderAtTheTopOfTarget(maskFramebufferSurface)
                    // The mirror engine surface is reused when present, otherwise created over the
                    // mask at (0, -41, 720, 1280) and stored; if it can't be made, no overlay
                    // layer is created. Any earlier overlay layer is destroyed through its own
                    // engine surface, so only one exists at a time.
                    overlayCartoonLayer?.also {
                        it.engineSurfaceTextureBaseSurface?.destroyOgreBaseLayer(overlayCartoonLayer)
                        overlayCartoonLayer = null
                    }
                    overlayCartoonLayer = engineSurfaceTextureBaseSurface.createOgreBaseLayer("LAYER_CARTOON", config, listener)
                }
            })
            // The layer result comes later through the listener; this value only reports that the
            // work was queued.
            return true
        }
        return false
    }

    /** Creates the main framebuffer with the cartoon layer, the bitmaps and the haemal and anger bars. */
    fun applyCartoonLayers(config: String, left: Bitmap?, top: Bitmap?, bottom: Bitmap?, haemalLeftPoints: FloatArray?, haemalRightPoints: FloatArray?, haemalWidthLeft: Float,
                           haemalWidthRight: Float, angerLeftPoints: FloatArray?, angerRightPoints: FloatArray?, angerWidthLeft: Float, angerWidthRight: Float,
                           offsetX: Float, offsetY: Float, pwidth: Float, height: Float, listener: MTOgreBaseListener): Boolean {
        // Same guard and return meaning as applyCartoonConfig; the framebuffer is replaced and
        // fitted the same way, then filled in z-order.
        if (MTUtils.isValidString(config) && glRenderer != null && surfaceWidth != 0 && surfaceHeight != 0) {
            glRenderer!!.queueEvent(Runnable {
                if (mainFramebufferSurface != null) {
                    mainFramebufferSurface!!.release()
                    mainFramebufferSurface = null
                }
                val localWidth = defaultWidth
                val localHeight = defaultHeight
                setOffsetX(offsetX.toInt())
                setOffsetY((localHeight * (1 - offsetY) - height * localHeight).toInt())
                setViewWidth(localWidth)
                var displayMode = BaseRender.DisplayMode.FULL
                var clipWidth = surfaceWidth
                var clipHeight = surfaceHeight
                var clipOffset = 0
                val ratio1 = surfaceHeight.toFloat() / surfaceWidth
                val ratio2 = localHeight / localWidth.toFloat()
                // A taller screen gets the framebuffer centered vertically.
                if (ratio1 > ratio2) {
                    clipHeight = (surfaceWidth * localHeight / localWidth.toFloat()).toInt()
                    clipOffset = (surfaceHeight - clipHeight) / 2
                } else if (ratio1 < ratio2) {
                    displayMode = BaseRender.DisplayMode.CLIP
                }
                mainFramebufferSurface = FramebufferBaseSurface()
                mainFramebufferSurface!!.init(null, localWidth, localHeight)
                mainFramebufferSurface!!.setBackgroundColor(0F, 0F, 0F, 0F)
                glRenderer?.let {
                    mainFramebufferSurface!!.setMirroredOnTarget(it.getScreenBaseSurface(screenSurface), liveMirror)
                    mainFramebufferSurface!!.setMirroredOnTarget(it.localBaseSurface, liveMirror)
                    it.addBaseRender(mainFramebufferSurface, it.getScreenBaseSurface(screenSurface), true)
                    it.addBaseRender(mainFramebufferSurface, it.localBaseSurface, true)
                    mainFramebufferSurface!!.setViewportOnTarget(it.getScreenBaseSurface(screenSurface), displayMode, 0, clipOffset, clipWidth, clipHeight)
                    val widthFactor = surfaceWidth.toFloat() / getRenderHeight()
                    val heightFactor = surfaceHeight.toFloat() / getRenderWidth()
                    mainFramebufferSurface!!.setViewportOnTarget(
                        it.localBaseSurface,
                        displayMode,
                        (0 / widthFactor).toInt(),
                        (clipOffset / heightFactor).toInt(),
                        (clipWidth / widthFactor).toInt(),
                        (clipHeight / heightFactor).toInt(),
                    )
                }
                // The left bitmap fills the view width, and viewHeight keeps its aspect; for
                // example, a 360x540 bitmap at width 720 gives 540 * 720 / 360 = 1080.
                if (left != null) {
                    overlayBitmapSurface = BitmapBaseSurface()
                    overlayBitmapSurface!!.init(left, true)
                    setViewHeight(left.height * getViewWidth() / left.width)
                    glRenderer!!.addBaseRender(overlayBitmapSurface, mainFramebufferSurface, true)
                    overlayBitmapSurface!!.setViewportOnTarget(
                        mainFramebufferSurface,
                        BaseRender.DisplayMode.FULL,
                        getOffsetX(),
                        getOffsetY(),
                        getViewWidth(),
                        getViewHeight(),
                    )
                    overlayBitmapSurface!!.setZOrderAtTheTopOfTarget(mainFramebufferSurface)
                }
                (engineSurface ?: createMirrorSurface(mainFramebufferSurface, 0, 0, defaultWidth, defaultHeight)?.also { engineSurface = it })?.also { engineSurfaceTextureBaseSurface ->
                    engineSurfaceTextureBaseSurface.setZOrderAtTheTopOfTarget(mainFramebufferSurface)
                    // The engine surface is reused when present, otherwise created over the main
                    // framebuffer at (0, 0, 720, 1280); the previous main cartoon layer is
                    // destroyed before a new one is created from the config.
                    cartoonLayer?.also {
                        it.engineSurfaceTextureBaseSurface?.destroyOgreBaseLayer(cartoonLayer)
                        cartoonLayer = null
                    }
                    cartoonLayer = engineSurfaceTextureBaseSurface.createOgreBaseLayer("LAYER_CARTOON", config, listener)
                }
                // A 42-pixel strip the width of the view whose last row is offsetY; with offsetY
                // 384 it covers rows 343 to 384. The bitmap may be null and is passed to init as
                // given.
                val bottomSurface = BitmapBaseSurface()
                bottomSurface.init(bottom, true)
                glRenderer?.addBaseRender(bottomSurface, mainFramebufferSurface, true)
                bottomSurface.setViewportOnTarget(
                    mainFramebufferSurface,
                    BaseRender.DisplayMode.FULL,
                    getOffsetX(),
                    getOffsetY() - 41,
                    getViewWidth(),
                    42,
                )
                bottomSurface.setZOrderAtTheTopOfTarget(mainFramebufferSurface)
                bottomBitmapSurface = bottomSurface
                // Bars are created with their first points only when no handle exists; later calls
                // reuse them, and applyBackgroundLayout sets new points.
                if (haemalLeftRenderHandle == null) {
                    haemalLeftRender = BackgroundBaseRender(haemalLeftPoints)
                    haemalLeftRenderHandle = glRenderer?.addBaseRender(haemalLeftRender, mainFramebufferSurface, true)
                }
                if (haemalRightRenderHandle == null) {
                    haemalRightRender = BackgroundBaseRender(haemalRightPoints)
                    haemalRightRenderHandle = glRenderer?.addBaseRender(haemalRightRender, mainFramebufferSurface, true)
                }
                // Raising each bar to the top on every call keeps the bars above the bitmaps and
                // cartoon layer that this call just added.
                if (haemalLeftRender != null) {
                    mainFramebufferSurface?.setSourceRenderZOrderAtTheTop(haemalLeftRender)
                }
                if (haemalRightRender != null) {
                    mainFramebufferSurface?.setSourceRenderZOrderAtTheTop(haemalRightRender)
                }
                if (angerLeftRenderHandle == null) {
                    angerLeftRender = BackgroundBaseRender(angerLeftPoints)
                    angerLeftRenderHandle = glRenderer?.addBaseRender(angerLeftRender, mainFramebufferSurface, true)
                    mainFramebufferSurface!!.setSourceRenderZOrderAtTheTop(angerLeftRender)
                }
                if (angerRightRenderHandle == null) {
                    angerRightRender = BackgroundBaseRender(angerRightPoints)
                    angerRightRenderHandle = glRenderer!!.addBaseRender(angerRightRender, mainFramebufferSurface, true)
                }
                if (angerLeftRender != null) {
                    mainFramebufferSurface?.setSourceRenderZOrderAtTheTop(angerLeftRender)
                }
                if (angerRightRender != null) {
                    mainFramebufferSurface?.setSourceRenderZOrderAtTheTop(angerRightRender)
                }
                // Runs after all four bar renders exist, so each can be sized and shown or hidden
                // right away.
                applyBackgroundLayout(
                    haemalLeftPoints,
                    haemalRightPoints,
                    haemalWidthLeft,
                    haemalWidthRight,
                    angerLeftPoints,
                    angerRightPoints,
                    angerWidthLeft,
                    angerWidthRight,
                )
                // The top bitmap is added last and raised last, so it ends above the bars; it is
                // 520 wide and centered, so with viewWidth 720 its x is (720 - 520) / 2 = 100 plus
                // offsetX.
                val topSurface = BitmapBaseSurface()
                topSurface.init(top, true)
                glRenderer?.addBaseRender(topSurface, mainFramebufferSurface, true)
                topSurface.setViewportOnTarget(
                    mainFramebufferSurface,
                    BaseRender.DisplayMode.FULL,
                    (getViewWidth() - 520) / 2 + getOffsetX(),
                    getOffsetY() - 46,
                    520,
                    100,
                )
                topSurface.setZOrderAtTheTopOfTarget(mainFramebufferSurface)
                topBitmapSurface = topSurface
            })
            return true
        }
        return false
    }

    fun showVideoLayer(align: Int, offsetX: Int, offsetY: Int, path: String) {
        // Does nothing unless applyCartoonLayers has already built the main framebuffer.
        glRenderer!!.queueEvent(Runnable {
            if (mainFramebufferSurface != null) {
                videoSurface = VideoBaseSurface()
                videoSurface!!.init(path, 1, object : VideoBaseSurface.VideoBaseSurfaceListener {
                    override fun onFirstFrame() {}

                    // Any state change report, whatever its state or error code, releases the
                    // video surface from the renderer.
                    override fun onVideoStateChanged(videoBaseSurface: VideoBaseSurface, state: Int, errorCode: Int) {
                        glRenderer!!.releaseBaseSurface(videoBaseSurface)
                    }
                })
                // With align 0 the video is right-aligned: for viewWidth 720, video width 200,
                // both offsets 0 and offsetX 10, x = 720 - 200 - 10 = 510. Any other align gives x
                // = 10. The bottom edge sits at offsetY + 421 + offsetY argument.
                val videoOffsetX = getOffsetX() + offsetX
                val videoOffsetY = getOffsetY() + 421 - (videoSurface?.getSurfaceHeight() ?: 0) + offsetY
                val finalOffsetX = if (align == 0) {
                    getOffsetX() + getViewWidth() - (videoSurface?.getSurfaceWidth() ?: 0) - offsetX
                } else {
                    videoOffsetX
                }
                glRenderer?.addBaseRender(videoSurface, mainFramebufferSurface, true)
                videoSurface?.setViewportOnTarget(
                    mainFramebufferSurface,
                    BaseRender.DisplayMode.FULL,
                    finalOffsetX,
                    videoOffsetY,
                    videoSurface?.getSurfaceWidth() ?: 0,
                    videoSurface?.getSurfaceHeight() ?: 0,
                )
                videoSurface?.setZOrderAtTheTopOfTarget(mainFramebufferSurface)
                videoSurface?.setVisibleOnTarget(mainFramebufferSurface, true)
            }
        })
    }

    /**
     * Always returns true; the listener is called later on the GL thread, and never if there is no
     * renderer or no screen size yet.
     */
    fun takeSnapshot(snapListener: (Bitmap?) -> Unit): Boolean {
        glRenderer?.let {
            it.queueEvent {
                if (surfaceWidth != 0 && surfaceHeight != 0) {
                    val localWidth: Int
                    val localHeight: Int
                    // The shorter side is scaled to 720 and the aspect is kept; for example,
                    // 1080x2400 gives 720x(2400 * 720 / 1080) = 720x1600.
                    if (surfaceWidth > surfaceHeight) {
                        localWidth = surfaceWidth * 720 / surfaceHeight
                        localHeight = 720
                    } else {
                        localWidth = 720
                        localHeight = surfaceHeight * 720 / surfaceWidth
                    }
                    val ret = glRenderer!!.getScreenshot(
                        screenSurface, 0, localWidth, localHeight, object : BaseGLRenderer.CaptureListener {
                            override fun onError(code: Int) {
                                snapListener(null)
                            }

                            override fun onCaptured(bitmap: Bitmap): Boolean {
                                snapListener(bitmap)
                                return false
                            }
                        })
                    // A nonzero return from getScreenshot is reported to the listener as null.
                    if (ret != 0) {
                        snapListener(null)
                    }
                }
            }
        }
        return true
    }

    /**
     * Undoes applyCartoonConfig; the overlay layer is destroyed before the mirror engine surface
     * is checked, because that surface is released only when it has no layers left.
     */
    fun releaseOverlays() {
        if (glRenderer != null) {
            glRenderer!!.queueEvent(Runnable {
                if (maskFramebufferSurface != null) {
                    glRenderer!!.releaseBaseSurface(maskFramebufferSurface)
                    maskFramebufferSurface = null
                }
                if (overlayCartoonLayer != null) {
                    overlayCartoonLayer!!.engineSurfaceTextureBaseSurface?.destroyOgreBaseLayer(overlayCartoonLayer)
                    overlayCartoonLayer = null
                }
                if (mirrorEngineSurface != null) {
                    mirrorEngineSurface = releaseEmptyEngineSurface(mirrorEngineSurface)
                    mirrorEngineSurface = null
                }
            })
        }
    }

    /**
     * Undoes applyCartoonLayers, setBitmaps and showVideoLayer; clearing the bar handles lets the
     * next applyCartoonLayers create new bars, and the main cartoon layer is destroyed before the
     * engine surface is checked for being empty.
     */
    fun releaseAllSurfaces(isCancelCallBack: Boolean) {
        if (glRenderer != null) {
            glRenderer!!.queueEvent(Runnable {
                if (mainFramebufferSurface != null) {
                    glRenderer!!.releaseBaseSurface(mainFramebufferSurface)
                    mainFramebufferSurface = null
                }
                if (cartoonLayer != null) {
                    cartoonLayer!!.engineSurfaceTextureBaseSurface?.destroyOgreBaseLayer(cartoonLayer)
                    cartoonLayer = null
                }
                if (overlayBitmapSurface != null) {
                    overlayBitmapSurface!!.release()
                    overlayBitmapSurface = null
                }
                if (bottomBitmapSurface != null) {
                    bottomBitmapSurface!!.release()
                    bottomBitmapSurface = null
                }
                if (topBitmapSurface != null) {
                    topBitmapSurface!!.release()
                    topBitmapSurface = null
                }
                if (haemalLeftRender != null) {
                    haemalLeftRender!!.release()
                    haemalLeftRender = null
                }
                if (haemalLeftRenderHandle != null) {
                    haemalLeftRenderHandle!!.release()
                    haemalLeftRenderHandle = null
                }
                if (haemalRightRender != null) {
                    haemalRightRender!!.release()
                    haemalRightRender = null
                }
                if (haemalRightRenderHandle != null) {
                    haemalRightRenderHandle!!.release()
                    haemalRightRenderHandle = null
                }
                if (angerLeftRender != null) {
                    angerLeftRender!!.release()
                    angerLeftRender = null
                }
                if (angerLeftRenderHandle != null) {
                    angerLeftRenderHandle!!.release()
                    angerLeftRenderHandle = null
                }
                if (angerRightRender != null) {
                    angerRightRender!!.release()
                    angerRightRender = null
                }
                if (angerRightRenderHandle != null) {
                    angerRightRenderHandle!!.release()
                    angerRightRenderHandle = null
                }
                if (leftBitmapSurface != null) {
                    leftBitmapSurface!!.release()
                    leftBitmapRender = null
                    leftBitmapSurface = null
                }
                if (rightBitmapSurface != null) {
                    rightBitmapSurface!!.release()
                    rightBitmapRender = null
                    rightBitmapSurface = null
                }
                if (videoSurface != null) {
                    videoSurface!!.release()
                    videoSurface = null
                }
                if (engineSurface != null) {
                    engineSurface = releaseEmptyEngineSurface(engineSurface)
                    engineSurface = null
                }
            })
        }
    }

    /**
     * Fades each side bitmap and moves it down as it fades; margin = 20 * (1 - alpha), which gives
     * 0 at alpha 1, 10 at 0.5 and 20 at 0.
     */
    fun setBitmapAlphas(left: Float, right: Float) {
        if (glRenderer != null) {
            glRenderer!!.queueEvent(Runnable {
                if (leftBitmapSurface != null && leftBitmapRender != null) {
                    val margin = (verticalGap * (1 - left)).toInt()
                    // The left bitmap is centered horizontalGap left of the view center; for
                    // viewWidth 720, bitmap width 100 and offsetX 0, x = 360 - 120 - 50 = 190, and
                    // the right one gets 360 + 120 - 50 = 430.
                    val offsetX = getOffsetX() + getViewWidth() / 2 - horizontalGap - this.leftBitmapWidth / 2
                    val offsetY = getOffsetY() + bottomGap
                    if (leftBitmapRender != null) {
                        leftBitmapRender!!.setAlpha(left)
                    }
                    leftBitmapSurface?.setViewportOnTarget(
                        mainFramebufferSurface,
                        BaseRender.DisplayMode.FIT,
                        offsetX,
                        offsetY + margin,
                        this.leftBitmapWidth,
                        leftBitmapHeight,
                    )
                }
                if (rightBitmapSurface != null && rightBitmapRender != null) {
                    val margin = (verticalGap * (1 - right)).toInt()
                    val offsetX2 = getOffsetX() + getViewWidth() / 2 + horizontalGap - rightBitmapWidth / 2
                    val offsetY2 = getOffsetY() + bottomGap
                    if (rightBitmapRender != null) {
                        rightBitmapRender!!.setAlpha(right)
                    }
                    if (rightBitmapSurface != null) {
                        rightBitmapSurface!!.setViewportOnTarget(
                            mainFramebufferSurface,
                            BaseRender.DisplayMode.FIT,
                            offsetX2,
                            offsetY2 + margin,
                            rightBitmapWidth,
                            leftBitmapHeight,
                        )
                    }
                }
            })
        }
    }

    /** Relayouts the anger and haemal bars. */
    fun relayoutBackground(
        haemalLeftPoints: FloatArray?, haemalRightPoints: FloatArray?, haemalWidthLeft: Float, haemalWidthRight: Float,
        angerLeftPoints: FloatArray?, angerRightPoints: FloatArray?, angerWidthLeft: Float, angerWidthRight: Float,
    ) {
        // Queued, so the new widths apply on the GL thread; bars that applyCartoonLayers hasn't
        // created are skipped.
        glRenderer?.queueEvent {
            applyBackgroundLayout(
                haemalLeftPoints,
                haemalRightPoints,
                haemalWidthLeft,
                haemalWidthRight,
                angerLeftPoints,
                angerRightPoints,
                angerWidthLeft,
                angerWidthRight,
            )
        }
    }

    /**
     * Each side's earlier bitmap is released before the new one is set up; a null argument leaves
     * that side empty. Drawing through a TransparentBaseRender lets setBitmapAlphas fade it later,
     * and the alpha is reset to 1 here.
     */
    fun setBitmaps(left: Bitmap?, right: Bitmap?) {
        glRenderer?.let { gl ->
            gl.queueEvent {
                leftBitmapSurface?.let {
                    it.release()
                    leftBitmapRender = null
                    leftBitmapSurface = null
                }
                if (left != null) {
                    leftBitmapWidth = left.width
                    leftBitmapHeight = left.height
                    val offsetX = getOffsetX() + getViewWidth() / 2 - horizontalGap - leftBitmapWidth / 2
                    val offsetY = getOffsetY() + bottomGap
                        leftBitmapSurface = BitmapBaseSurface().apply {
                            init(left, true)
                        }
                        leftBitmapRender = TransparentBaseRender()
                        glRenderer!!.addBaseRender(leftBitmapSurface, leftBitmapRender, mainFramebufferSurface, true)
                        leftBitmapRender?.setAlpha(1F)
                        leftBitmapSurface?.setViewportOnTarget(
                            mainFramebufferSurface,
                            BaseRender.DisplayMode.FIT,
                            offsetX,
                            offsetY,
                            leftBitmapWidth,
                            leftBitmapHeight,
                        )
                        leftBitmapSurface?.setZOrderAtTheTopOfTarget(mainFramebufferSurface)
                        leftBitmapSurface?.setVisibleOnTarget(mainFramebufferSurface, true)
                }
                rightBitmapSurface?.let {
                    it.release()
                    rightBitmapRender = null
                    rightBitmapSurface = null
                }
                if (right != null) {
                    rightBitmapWidth = right.width
                    leftBitmapHeight = right.height
                    val offsetX = getOffsetX() + getViewWidth() / 2 + horizontalGap - rightBitmapWidth / 2
                    val offsetY = getOffsetY() + bottomGap
                    rightBitmapSurface = BitmapBaseSurface().apply {
                        init(right, true)
                    }
                        rightBitmapRender = TransparentBaseRender()
                        glRenderer!!.addBaseRender(rightBitmapSurface, rightBitmapRender, mainFramebufferSurface, true)
                        rightBitmapRender?.setAlpha(1F)
                        rightBitmapSurface?.setViewportOnTarget(
                            mainFramebufferSurface,
                            BaseRender.DisplayMode.FIT,
                            offsetX,
                            offsetY,
                            rightBitmapWidth,
                            leftBitmapHeight,
                        )
                        rightBitmapSurface?.setZOrderAtTheTopOfTarget(mainFramebufferSurface)
                        rightBitmapSurface?.setVisibleOnTarget(mainFramebufferSurface, true)
                }
            }
        }
    }

    private fun createMirrorSurface(
        target: BaseSurface?,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
    ): EngineSurfaceTextureBaseSurface? {
        // Returns null and logs when there is no engine renderer or no target; a negative init
        // result also returns null from the whole function, before the surface is added to the
        // target.
        return if (engineRenderer != null && target != null) {
            EngineSurfaceTextureBaseSurface(width, height, engineRenderer).also {
                if (it.init(null, null) < 0) {
                    return null
                }
                glRenderer?.addBaseRender(it, target, true)
                it.setViewportOnTarget(target, BaseRender.DisplayMode.FIT, x, y, width, height)
            }
        } else {
            Log.e(logTag, "createPositive3DSurfaceTexture() isLiveMirror:" + liveMirror + ", mBaseEngineRenderer = " + engineRenderer, Exception(logTag))
            null
        }
    }

    /**
     * Releases the surface only when it holds no layers; otherwise it gives the same surface back.
     */
    private fun releaseEmptyEngineSurface(baseSurface: EngineSurfaceTextureBaseSurface?): EngineSurfaceTextureBaseSurface? {
        return if (baseSurface != null && baseSurface.layersSize == 0) {
            glRenderer!!.releaseBaseSurface(baseSurface)
            null
        } else {
            baseSurface
        }
    }

    fun getSurfaceChangeListener(): OnSurfaceChangeListener? = surfaceChangeListener

    fun getViewHeight(): Int = viewHeight

    fun getViewWidth(): Int = viewWidth

    fun getOffsetX(): Int = offsetX

    fun getOffsetY(): Int = offsetY

    /**
     * The render size's long side follows the screen's long side: a portrait screen gets
     * configHeight as width, and a square or landscape one gets configWidth.
     */
    fun getRenderWidth(): Int {
        return if (surfaceWidth < surfaceHeight) {
            configHeight
        } else {
            configWidth
        }
    }

    fun getRenderHeight(): Int {
        return if (surfaceWidth < surfaceHeight) {
            configWidth
        } else {
            configHeight
        }
    }

    /** Lays out the haemal and anger bars on the main framebuffer. */
    private fun applyBackgroundLayout(
        haemalL: FloatArray?, haemalR: FloatArray?,
        haemalVL: Float, haemalVR: Float,
        angerL: FloatArray?, angerR: FloatArray?,
        angerVL: Float, angerVR: Float,
    ) {
        // Bar lengths are fractions of half the view width; for viewWidth 720 and a fraction of
        // 0.5, each bar is 180 pixels long.
        val halfWidth = viewWidth / 2
        val haemalLeftWidth = (halfWidth * haemalVL).toInt()
        val haemalRightWidth = (halfWidth * haemalVR).toInt()
        if (mainFramebufferSurface != null) {
            haemalLeftRender?.let { render ->
                render.setPointsAndColors(haemalL)
                // A left bar grows rightward from offsetX; a length of 0 or less hides it instead.
                if (haemalLeftWidth > 0) {
                    render.setVisible(true)
                    render.setViewport(BaseRender.DisplayMode.FULL, offsetX, offsetY - haemalMargin, haemalLeftWidth, haemalHeight)
                } else {
                    render.setVisible(false)
                }
            }
        }
        if (mainFramebufferSurface != null) {
            haemalRightRender?.let { render ->
                render.setPointsAndColors(haemalR)
                if (haemalRightWidth > 0) {
                    render.setVisible(true)
                    // A right bar is anchored at the view's right edge; a length of 180 in a 720
                    // view starts at 540 plus offsetX.
                    render.setViewport(BaseRender.DisplayMode.FULL, viewWidth - haemalRightWidth + this.offsetX, offsetY - haemalMargin, haemalRightWidth, haemalHeight)
                } else {
                    render.setVisible(false)
                }
            }
        }
        // Anger bars use the same half-width fractions as the haemal bars but are thinner and sit
        // higher, angerOffset above offsetY.
        val angerLeftWidth = (viewWidth / 2 * angerVL).toInt()
        val angerRightWidth = (viewWidth / 2 * angerVR).toInt()
        if (mainFramebufferSurface != null) {
            angerLeftRender?.let { render ->
                render.setPointsAndColors(angerL)
                if (angerLeftWidth > 0) {
                    render.setVisible(true)
                    render.setViewport(BaseRender.DisplayMode.FULL, offsetX, offsetY - angerOffset, angerLeftWidth, angerHeight)
                } else {
                    render.setVisible(false)
                }
            }
        }
        if (mainFramebufferSurface != null) {
            angerRightRender?.let { render ->
                render.setPointsAndColors(angerR)
                if (angerRightWidth > 0) {
                    render.setVisible(true)
                    // Mirrors the right haemal bar: it is anchored at the right edge and hidden
                    // when its length is 0 or less.
                    render.setViewport(BaseRender.DisplayMode.FULL, viewWidth - angerRightWidth + this.offsetX, offsetY - angerOffset, angerRightWidth, angerHeight)
                } else {
                    render.setVisible(false)
                }
            }
        }
    }
}
