/*
 * Draws a two-sided PK overlay into an offscreen framebuffer that the render engine places on a
 * target screen: a background bitmap, a 3D layer built from a config string, haemal and anger bars
 * on both sides, a bar strip, a title, an invade strip with optional video, action-name videos and
 * fading drop-blood bitmaps. showVirtualPK saves every input in a PKInfo, computes the frame size
 * and on-screen rectangle on the GL thread and adds the widget to the screen; create then builds
 * all pieces from that PKInfo into targetFramebuffer. The update and show methods later move, swap
 * or hide those pieces on the GL thread, stopVirtualPK tears them down, and onTargetScreenChanged
 * either replays a deferred show or recomputes the screen rectangle. viewOffsetX, viewOffsetY,
 * viewWidth, targetWidth and targetHeight are shared layout state that every placement reads.
 */
package com.bralefen.video_render.widget

import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log

import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.IGift3DBaseListener
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.welsatix.ogre.base.MTOgreBaseLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.utils.MTUtils
import com.bribenor.BackgroundBaseRender
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.BitmapBaseSurface
import com.bribenor.EngineSurfaceTextureBaseSurface
import com.bribenor.FramebufferBaseSurface
import com.bribenor.SourceBaseSurface
import com.bribenor.TransparentBaseRender
import com.bribenor.VideoBaseSurface

/**
 * The constructor listener receives notifications until showVirtualPK replaces it with its own
 * listener argument. The widget type is only stored in the field by init, and the three BaseWidget
 * flags are passed unchanged.
 */
class VirtualPKWidget(
    mVirtual3DLayerListener: IGift3DBaseListener,
    widgetType: Int
) : BaseWidget(true, false, true) {
    /**
     * Offscreen target that every surface and bar render of this widget is added to, and that
     * getSurface hands to the engine. Most methods do nothing while it is null, and only
     * showVirtualPK's GL block and releaseSurface release it.
     */
    private var targetFramebuffer: FramebufferBaseSurface? = null
    private var backgroundBitmapSurface: BitmapBaseSurface? = null
    /**
     * 3D layer created on engineSurface in create; it is destroyed in stopVirtualPK, in onDestroy,
     * and in create before a new one is made.
     */
    private var ogreLayer: MTOgreBaseLayer? = null
    /**
     * Every argument of the last showVirtualPK call that passed the config check, kept so create
     * can build from it and onTargetScreenChanged can replay or relayout. It stays set after
     * stopVirtualPK.
     */
    var pkInfo: PKInfo? = null
        private set
    /**
     * Origin of the view inside targetFramebuffer, in framebuffer pixels; computed by
     * showVirtualPK and changeScreenSize and added to every viewport placed in this widget.
     */
    var viewOffsetX: Int = 0
    var viewOffsetY: Int = 0
    private var barBitmapSurface: BitmapBaseSurface? = null
    private var titleBitmapSurface: BitmapBaseSurface? = null
    private var invadeBitmapSurface: BitmapBaseSurface? = null
    /**
     * Optional video drawn over the invade strip; its first frame makes invadeBitmapSurface
     * visible.
     */
    private var invadeVideoSurface: VideoBaseSurface? = null

    //扣血贴图surface 左右
    private var leftDropBloodSurface: BitmapBaseSurface? = null
    private var rightDropBloodSurface: BitmapBaseSurface? = null
    /**
     * Transparent renders paired with the drop-blood surfaces so updateDropBloodBitmap can change
     * their alpha; they are cleared together with their surfaces.
     */
    private var leftDropBloodRender: TransparentBaseRender? = null
    private var rightDropBloodRender: TransparentBaseRender? = null
    private var leftDropBloodWidth: Int = 0
    private var rightDropBloodWidth: Int = 0
    /**
     * Height shared by both drop-blood bitmaps; drawDropBloodBitmap sets it from the left bitmap
     * and then from the right one, so the right bitmap's height wins when both are given.
     */
    private var dropBloodHeight: Int = 0

    /**
     * The Background renders draw the bars from vertex arrays and are resized by layoutBars; the
     * Handle fields keep what addBaseRender returned and decide in create whether a bar still has
     * to be added.
     */
    private var haemalLeftBackground: BackgroundBaseRender? = null
    private var haemalLeftHandle: BaseRender? = null
    private var haemalRightBackground: BackgroundBaseRender? = null
    private var haemalRightHandle: BaseRender? = null
    private var angerLeftBackground: BackgroundBaseRender? = null
    private var angerLeftHandle: BaseRender? = null
    private var angerRightBackground: BackgroundBaseRender? = null
    private var angerRightHandle: BaseRender? = null
    /**
     * Most recent action-name video; stopVirtualPK releases whatever this field holds.
     */
    private var actionNameVideo: VideoBaseSurface? = null
    /**
     * Bar geometry in framebuffer pixels measured down from viewOffsetY: haemal bars are 27 high
     * at viewOffsetY minus 29, anger bars 8 high at minus 38, and the invade strip 84 high at
     * minus 124.
     */
    private val haemalBarHeight = 27
    private val haemalBarOffset: Int = 29
    private val invadeBitmapHeight = 84
    private val invadeBitmapOffset: Int = 124
    private val angerBarHeight = 8
    private val angerBarOffset: Int = 38
    /**
     * Portrait default; showVirtualPK and changeScreenSize set it to 720 in portrait and to
     * videoWidthRatio times 1280 in landscape.
     */
    var viewWidth = 720
    /**
     * Height of the background bitmap once scaled to viewWidth, computed in create.
     */
    private var bitmapViewHeight = 1280
    /**
     * Size of targetFramebuffer and of the engine texture: 720x1280 for portrait screens and
     * 1280x720 for landscape ones.
     */
    var targetWidth: Int = 720
    var targetHeight: Int = 1280
    /**
     * Engine texture surface that hosts ogreLayer; created once by createEngineSurfaceTexture and
     * reused until recycleEngineSurface finds it without layers.
     */
    private var engineSurface: EngineSurfaceTextureBaseSurface? = null
    /**
     * Set when showVirtualPK runs before the target screen has a size and read in
     * onTargetScreenChanged; volatile, so a write on one thread is seen by a read on another.
     */
    @Volatile
    private var pendingShow = false
    /**
     * Mirroring flag applied to targetFramebuffer on both the PK target screen and the main
     * screen.
     */
    private var liveMirror = false
    /**
     * Receiver for layer notifications and error codes; replaced by each showVirtualPK call that
     * passes the config check.
     */
    var mVirtual3DLayerListener: IGift3DBaseListener = mVirtual3DLayerListener
        private set
    /**
     * Set in init from the constructor argument and changed only through setWidgetType.
     */
    private var widgetType = 0

    private val dropBloodTravel = 20//扣血动画上下滑动20px
    /**
     * Horizontal distance of each drop-blood bitmap's centre from the middle of the view: the left
     * one sits 120 pixels left of it, the right one 120 pixels right.
     */
    private val dropBloodSpacing = 120
    private val dropBloodBaseY = 300// 跳点相对视图顶部的位置

    init {
        this.widgetType = widgetType
    }

    /**
     * Stores the flag at once, so a framebuffer that create builds later picks it up, and applies
     * it on the GL thread to an existing framebuffer for both the PK target and the main screen;
     * without pkInfo or a framebuffer only the stored flag changes.
     */
    fun setLiveMirror(live: Boolean) {
        liveMirror = live
        VideoRenderEngine.runOnGLThread {
            if (pkInfo != null && targetFramebuffer != null) {
                targetFramebuffer!!.setMirroredOnTarget(pkInfo!!.targetScreenSurface.getBaseSurface(), liveMirror)
                targetFramebuffer!!.setMirroredOnTarget(
                    VideoRenderEngine.getMainScreen().getTargetSurface(), liveMirror
                )
            }
        }
    }

    /**
     * The widget type lives only in the local field, which these overrides read and write.
     */
    protected override fun setWidgetType(widgetType: Int) {
        this.widgetType = widgetType
    }

    protected override fun getWidgetType(): Int {
        return widgetType
    }

    /**
     * Recomputes the same frame size, view offsets and screen rectangle as showVirtualPK's GL
     * block for a resized or rotated screen, but moves the existing widget with
     * updateWidgetViewport instead of adding it, then stretches engineSurface back over the whole
     * frame. It runs on the caller's thread and does not rebuild targetFramebuffer or the pieces
     * placed in it.
     */
    private fun changeScreenSize(
        targetScreen: TargetScreenSurface,
        videoHeightRatio: Float,
        left: Float,
        videoWidthRatio: Float,
        top: Float
    ) {
        var sizeType: Int = 0
        var mScreenWidth = targetScreen.getWidth()
        var mScreenHeight = targetScreen.getHeight()
        // Landscape screen: the left and width ratios are scaled by 1280, so left 0.1 and
        // videoWidthRatio 0.5 give viewOffsetX 128 and viewWidth 640.
        if (mScreenWidth > mScreenHeight) {//横屏
            targetWidth = 1280
            targetHeight = 720
            viewOffsetX = (left * targetWidth).toInt()
            // viewOffsetY is (1 - top - videoHeightRatio) times the frame height; top 0.3 and
            // height ratio 0.4 on a 720-high frame give 216.
            viewOffsetY = ((1.0f - top) * targetHeight - videoHeightRatio * targetHeight).toInt()
            viewWidth = (videoWidthRatio * targetWidth).toInt()
            sizeType = 1
        } else {//竖屏
            // Portrait uses the 720x1280 size, the same as showVirtualPK.
            targetWidth = 720
            targetHeight = 1280
            // In portrait left is only truncated to an integer, not scaled by the frame width, and
            // the view spans the whole 720 pixels.
            viewOffsetX = left.toInt()
            viewOffsetY = ((1.0f - top) * targetHeight - videoHeightRatio * targetHeight).toInt()
            viewWidth = targetWidth
            sizeType = 2
        }

        var displayMode = DisplayMode.FULL

        var startX = 0
        var startY = 0
        var endX = 0
        var endY = 0
        // Both ratios are height over width. A screen relatively taller than the frame gets a
        // letterbox rectangle, a relatively wider one uses CLIP over the whole screen, and an
        // equal ratio fills the screen in FULL mode.
        val targetScreenRatio = (1.0f * mScreenHeight) / mScreenWidth
        val sourceRatio = (1.0f * targetHeight) / targetWidth
        if (targetScreenRatio > sourceRatio) {
            if (sizeType == 2) { // 竖屏
                // Portrait letterbox: the width fills the screen and the scaled height is centred
                // vertically. A 1080x2400 screen gives a height of 1280*1080/720 = 1920 and startY
                // 240, so the rectangle is (0, 240, 1080, 2160).
                endX = mScreenWidth
                endY = ((targetHeight * mScreenWidth).toFloat() / targetWidth).toInt()
                startX = 0
                startY = (mScreenHeight - endY) / 2
            } else {
                // Landscape case: the height fills the screen and the scaled width is centred
                // horizontally. This branch needs a screen relatively taller than 1280x720, so the
                // scaled width exceeds the screen width; a 1280x1024 screen gives width 1820 and
                // startX -270.
                endY = mScreenHeight
                endX = ((targetWidth * mScreenHeight).toFloat() / targetHeight).toInt()
                startX = (mScreenWidth - endX) / 2
                startY = 0
            }
        } else if (targetScreenRatio < sourceRatio) { // clip
            displayMode = DisplayMode.CLIP
            endX = mScreenWidth
            endY = mScreenHeight
        } else {
            endX = mScreenWidth
            endY = mScreenHeight
        }

        LivingLog.logInfo(
            TAG,
            "changeScreenSize screen(" + startX + ", " + startY + ", " + endX + ", " + endY + ")"
        )

        VideoRenderEngine.updateWidgetViewport(
            this,
            Rect(startX, startY, startX + endX, startY + endY),
            targetScreen,
            displayMode
        )
        // The engine texture viewport is reset to the new frame size so the 3D content covers the
        // frame; skipped when no engine surface exists.
        if (this.engineSurface != null) {
            this.engineSurface!!.setViewportOnTarget(
                targetFramebuffer,
                BaseRender.DisplayMode.FIT,
                0,
                0,
                targetWidth,
                targetHeight
            )
        }
    }

    /**
     * Returns the engine texture surface attached to baseSurface, creating it at the current frame
     * size on first use and reusing the existing one afterwards. It needs both the engine renderer
     * and a surface, and otherwise logs with a stack trace and returns null. A failed init or a
     * null result from addBaseRender leaves engineSurface null and returns null; the latter case
     * also releases the half-built surface.
     */
    private fun createEngineSurfaceTexture(baseSurface: BaseSurface?): EngineSurfaceTextureBaseSurface? {
        var mBaseEngineRenderer = VideoRenderEngine.getBaseEngineRenderer()
        if (mBaseEngineRenderer == null || baseSurface == null) {
            Log.e(
                TAG,
                "createPositive3DSurfaceTexture() isLiveMirror:" + liveMirror + ", mBaseEngineRenderer = " + mBaseEngineRenderer,
                Exception(TAG)
            )
            return null
        }

        // An existing engine surface is returned as it is, with its viewport untouched; create
        // resets that viewport right after this call.
        if (this.engineSurface != null) {
            return this.engineSurface
        }
        this.engineSurface = EngineSurfaceTextureBaseSurface(
            targetWidth,
            targetHeight,
            mBaseEngineRenderer
        )

        // A negative init result marks failure; clearing the field skips the release below, so
        // null is returned directly.
        if (this.engineSurface!!.init(null, null) < 0) {
            this.engineSurface = null
        } else if (VideoRenderEngine.getBaseGLThread()
                .addBaseRender(this.engineSurface, baseSurface, true) != null
        ) {
            this.engineSurface!!.setViewportOnTarget(
                baseSurface, BaseRender.DisplayMode.FIT, 0, 0, targetWidth, targetHeight
            )
            return this.engineSurface
        }
        // Reached only when init succeeded but addBaseRender returned null.
        if (this.engineSurface != null) {
            VideoRenderEngine.getBaseGLThread().releaseBaseSurface(this.engineSurface)
            this.engineSurface = null
        }
        return null
    }

    /**
     * Releases the surface only when it holds no layers and returns null in that case; otherwise,
     * and for null input, it returns its argument, so callers must assign the result back.
     */
    private fun releaseSurfaceIfEmpty(baseSurface: EngineSurfaceTextureBaseSurface?): EngineSurfaceTextureBaseSurface? {
        var surface: EngineSurfaceTextureBaseSurface? = baseSurface
        if (surface != null && surface.getLayersSize() == 0) {
            VideoRenderEngine.getBaseGLThread().releaseBaseSurface(surface)
            surface = null
        }
        return surface
    }

    /**
     * Used at the end of stopVirtualPK, after the ogre layer has been destroyed there, so the
     * engine surface is kept only while it still reports layers.
     */
    private fun recycleEngineSurface() {
        if (engineSurface != null) {
            engineSurface = releaseSurfaceIfEmpty(engineSurface)
        }
    }


    /**
     * Sizes and shows the four bars from their ratios, each bar spanning at most half the view for
     * ratios up to 1. Left bars grow rightwards from viewOffsetX, right bars end at the view's
     * right edge, and a width of zero or less hides the bar. Vertices are passed on even to hidden
     * bars, and nothing happens for a side whose render or the framebuffer is missing.
     */
    private fun layoutBars(
        haemalLeftVertices: FloatArray?,
        haemalRightVertices: FloatArray?,
        haemalRatioLeft: Float,
        haemalRatioRight: Float,
        angerLeftVertices: FloatArray?,
        angerRightVertices: FloatArray?,
        angerRatioLeft: Float,
        angerRatioRight: Float
    ) {
        //扣血左
        val haemalLeftWidth = (viewWidth / 2 * haemalRatioLeft).toInt()
        // viewWidth / 2 is integer division done before the float multiply: viewWidth 720 with
        // ratio 0.6 gives 216, and ratio 0.25 gives 90.
        val haemalRightWidth = (viewWidth / 2 * haemalRatioRight).toInt()
        if (targetFramebuffer != null) {
            if (haemalLeftBackground != null) {
                haemalLeftBackground!!.setPointsAndColors(haemalLeftVertices)
                if (haemalLeftWidth > 0) {
                    haemalLeftBackground!!.setVisible(true)
                    haemalLeftBackground!!.setViewport(
                        BaseRender.DisplayMode.FULL,
                        viewOffsetX,
                        viewOffsetY - haemalBarOffset,
                        haemalLeftWidth,
                        haemalBarHeight
                    )
                } else {
                    haemalLeftBackground!!.setVisible(false)
                }
            }
            //扣血右
            if (haemalRightBackground != null) {
                haemalRightBackground!!.setPointsAndColors(haemalRightVertices)
                if (haemalRightWidth > 0) {
                    haemalRightBackground!!.setVisible(true)
                    // The right bar is anchored at the right edge: width 90 on a 720 view at
                    // offset 0 starts at x 630.
                    haemalRightBackground!!.setViewport(
                        BaseRender.DisplayMode.FULL,
                        viewWidth - haemalRightWidth + viewOffsetX,
                        viewOffsetY - haemalBarOffset,
                        haemalRightWidth,
                        haemalBarHeight
                    )
                } else {
                    haemalRightBackground!!.setVisible(false)
                }
            }
        }

        // 愤怒值（扣血下面的）
        val angerLeftWidth = (viewWidth / 2 * angerRatioLeft).toInt()
        val angerRightWidth = (viewWidth / 2 * angerRatioRight).toInt()
        if (targetFramebuffer != null) {
            if (angerLeftBackground != null) {
                angerLeftBackground!!.setPointsAndColors(angerLeftVertices)
                if (angerLeftWidth > 0) {
                    angerLeftBackground!!.setVisible(true)
                    // Anger bars follow the same horizontal rule as the haemal bars, 9 pixels
                    // further down and 8 high.
                    angerLeftBackground!!.setViewport(
                        BaseRender.DisplayMode.FULL,
                        viewOffsetX,
                        viewOffsetY - angerBarOffset,
                        angerLeftWidth,
                        angerBarHeight
                    )
                } else {
                    angerLeftBackground!!.setVisible(false)
                }
            }
            // 愤怒值（扣血下面的）
            if (angerRightBackground != null) {
                angerRightBackground!!.setPointsAndColors(angerRightVertices)
                if (angerRightWidth > 0) {
                    angerRightBackground!!.setVisible(true)
                    angerRightBackground!!.setViewport(
                        BaseRender.DisplayMode.FULL,
                        viewWidth - angerRightWidth + viewOffsetX,
                        viewOffsetY - angerBarOffset,
                        angerRightWidth,
                        angerBarHeight
                    )
                } else {
                    angerRightBackground!!.setVisible(false)
                }
            }
        }
    }

    /**
     * 虚拟阵型
     *
     * @param config                     配置
     * @param backgroundBitmap    背景图bitmap数据
     * @param titleBitmap         中间语标题
     * @param barBitmap           扣血贴片
     * @param invadeBitmap         入侵字条
     * @param invadeVideoUrl       入侵视频url
     * @param haemalLeftVertices 左侧血条顶点
     * @param haemalRightVertices 右侧血条顶点
     * @param haemalRatioLeft     左侧血条比例
     * @param haemalRatioRight     右侧血条比例
     * @param angerRatioLeft      愤怒值条左侧比例
     * @param angerRatioRight      愤怒值条右侧比例
     * @param left                渲染视图的左侧位置
     * @param top                 渲染视图的顶部位置
     * @param videoWidthRatio              渲染视图的宽度比例
     * @param videoHeightRatio               渲染视图的高度比例
     * @param listener            回调函数
     * @param targetScreenSurface 渲染目标
     * @return true 成功；false失败
     */
    fun showVirtualPK(
        config: String,
        backgroundBitmap: Bitmap?,
        titleBitmap: Bitmap?,
        barBitmap: Bitmap?,
        invadeBitmap: Bitmap?,
        invadeVideoUrl: String?,
        haemalLeftVertices: FloatArray?,
        haemalRightVertices: FloatArray?,
        haemalRatioLeft: Float,
        haemalRatioRight: Float,
        angerLeftVertices: FloatArray?,
        angerRightVertices: FloatArray?,
        angerRatioLeft: Float,
        angerRatioRight: Float,
        left: Float,
        top: Float,
        videoWidthRatio: Float,
        videoHeightRatio: Float,
        listener: IGift3DBaseListener,
        targetScreenSurface: TargetScreenSurface
    ): Boolean {
        // Logging with an Exception records the calling stack.
        LivingLog.logFormat(
            TAG, "showVirtualPK config=" + config, Exception(
                "log"
            )
        )
        // An invalid config is reported as message 4096 with arg -1 to the listener held before
        // this call, since the new listener is stored only after this check, and nothing is saved.
        if (!MTUtils.isValidString(config)) {
            if (this.mVirtual3DLayerListener != null) {
                this.mVirtual3DLayerListener.onNotify(4096, -1, "")
            }
            return false
        }
        // Inputs are saved before the size check so a deferred show can be replayed from pkInfo.
        pkInfo = PKInfo(
            config,
            backgroundBitmap,
            titleBitmap,
            barBitmap,
            invadeBitmap,
            invadeVideoUrl,
            haemalLeftVertices,
            haemalRightVertices,
            haemalRatioLeft,
            haemalRatioRight,
            angerLeftVertices,
            angerRightVertices,
            angerRatioLeft,
            angerRatioRight,
            left,
            top,
            videoWidthRatio,
            videoHeightRatio,
            targetScreenSurface
        )
        this.mVirtual3DLayerListener = listener
        // A screen without size defers the show: pendingShow makes onTargetScreenChanged call this
        // method again with the saved values, and false is returned even though pkInfo and the
        // listener are already updated.
        if (targetScreenSurface.getWidth() == 0 || targetScreenSurface.getHeight() == 0) {
            LivingLog.logInfo(TAG, "showVirtualPK targetScreenSurface.getWidth() == 0 || targetScreenSurface.getHeight() == 0")
            pendingShow = true
            return false
        }
        pendingShow = false
        // Schedules teardown of the previous PK's pieces on the GL thread before new ones are
        // built; false suppresses the -66666 cancel notification.
        stopVirtualPK(false)
        val engine = VideoRenderEngine
        engine.notifyWidgetChanged(this, true)

        // On the GL thread the old framebuffer is dropped so create builds a fresh one, then the
        // frame size and offsets are computed and the widget is added at the computed rectangle.
        // These values are set before addWidgetToScreen, and create reads them when it builds the
        // framebuffer.
        engine.runOnGLThread {
            if (targetFramebuffer != null) {
                VideoRenderEngine.getBaseGLThread().
                releaseBaseSurface(targetFramebuffer)
                targetFramebuffer = null
            }

            var mScreenWidth = targetScreenSurface.getWidth()
            var mScreenHeight = targetScreenSurface.getHeight()
            var widthHeightType: Int = 0
            // Same size rules as changeScreenSize: 1280x720 with scaled offsets for a landscape
            // screen, 720x1280 with the full width for a portrait one.
            if (mScreenWidth > mScreenHeight) {//横屏
                targetWidth = 1280
                targetHeight = 720
                viewOffsetX = (targetWidth * left).toInt()
                viewOffsetY = ((1.0f - top) * targetHeight - videoHeightRatio * targetHeight).toInt()
                viewWidth = (videoWidthRatio * targetWidth).toInt()
                widthHeightType = 1
            } else {//竖屏
                targetWidth = 720
                targetHeight = 1280
                viewOffsetX = left.toInt()
                viewOffsetY = ((1.0f - top) * targetHeight - videoHeightRatio * targetHeight).toInt()
                viewWidth = targetWidth
                widthHeightType = 2
            }

            var displayMode = DisplayMode.FULL

            var startX = 0
            var startY = 0
            var endX = 0
            var endY = 0
            // Same fit rule as changeScreenSize: a letterbox when the screen is relatively taller,
            // CLIP over the whole screen when it is relatively wider, FULL when the ratios are
            // equal. A 1080x1620 portrait screen, ratio 1.5 against 1.78, takes CLIP.
            val targetScreenRatio = (1.0f * mScreenHeight) / mScreenWidth
            val sourceRatio = (1.0f * targetHeight) / targetWidth
            if (targetScreenRatio > sourceRatio) {
                if (widthHeightType == 2) { // 竖屏
                    endX = mScreenWidth
                    endY = ((targetHeight * mScreenWidth).toFloat() / targetWidth).toInt()
                    startX = 0
                    startY = (mScreenHeight - endY) / 2
                } else {
                    endY = mScreenHeight
                    endX = ((targetWidth * mScreenHeight).toFloat() / targetHeight).toInt()
                    startX = (mScreenWidth - endX) / 2
                    startY = 0
                }
            } else if (targetScreenRatio < sourceRatio) { // clip
                displayMode = DisplayMode.CLIP
                endX = mScreenWidth
                endY = mScreenHeight
            } else {
                endX = mScreenWidth
                endY = mScreenHeight
            }

            VideoRenderEngine.addWidgetToScreen(
                this, targetScreenSurface,
                Rect(startX, startY, startX + endX, startY + endY),
                displayMode
            )
        }

        // True only means the show was scheduled; failures inside create are reported through the
        // listener as message 4096.
        return true
    }

    /**
     * Adds a video from the given url above everything in targetFramebuffer, placed from the view
     * origin; type 0 anchors it to the right edge and any other type to the left edge, with left
     * as the inset from that edge. Nothing happens without a framebuffer.
     */
    fun showVirtualPKActionName(
        type: Int,
        left: Int,
        top: Int,
        virtualPKActionNameUrl: String?
    ) {
        VideoRenderEngine.runOnGLThread {
            if (targetFramebuffer != null) {
                // Each call creates a new video surface and points actionNameVideo at it; the
                // listener releases the surface on any state change it reports.
                actionNameVideo = VideoBaseSurface()
                actionNameVideo!!.init(
                    virtualPKActionNameUrl, 1,
                    object : VideoBaseSurface.VideoBaseSurfaceListener {
                        override fun onFirstFrame() {
                        }

                        override fun onVideoStateChanged(
                            videoBaseSurface: VideoBaseSurface,
                            msg: Int,
                            arg: Int
                        ) {
                            VideoRenderEngine.getBaseGLThread().releaseBaseSurface(videoBaseSurface)
                        }
                    })
                var leftX: Int = viewOffsetX + left
                // leftY plus the video height always equals viewOffsetY + 421 + top, whatever the
                // video's height.
                var leftY: Int = viewOffsetY + 421 - actionNameVideo!!.getSurfaceHeight() + top
                if (type == 0) {
                    // Right anchoring: viewWidth 720, a 200-wide video and left 20 at offset 0
                    // give x 500.
                    leftX = viewOffsetX + viewWidth - actionNameVideo!!.getSurfaceWidth() - left
                }

                VideoRenderEngine.getBaseGLThread().addBaseRender(
                    actionNameVideo,
                    targetFramebuffer,
                    true
                )
                actionNameVideo!!.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.FULL,
                    leftX,
                    leftY,
                    actionNameVideo!!.getSurfaceWidth(),
                    actionNameVideo!!.getSurfaceHeight()
                )
                actionNameVideo!!.setZOrderAtTheTopOfTarget(targetFramebuffer)
                actionNameVideo!!.setVisibleOnTarget(
                    targetFramebuffer,
                    true
                )
            }
        }
    }

    /**
     * Schedules removal of every piece of the current PK on the GL thread and then tells the
     * engine the widget changed. targetFramebuffer is kept and is released by the next
     * showVirtualPK or by releaseSurface, and pkInfo stays set.
     */
    fun stopVirtualPK(isCancelCallBack: Boolean) {
        LivingLog.logFormat(
            TAG,
            "stopVirtualPK isCancelCallBack=$isCancelCallBack",
            Exception("log")
        )

        // 放置到上屏线程
        val engine = VideoRenderEngine
        engine.runOnGLThread {
            // The layer is destroyed through the engine surface that owns it, and the -66666
            // cancel notification is sent only when requested and a layer existed.
            if (ogreLayer != null) {
                ogreLayer!!.getEngineSurfaceTextureBaseSurface().
                destroyOgreBaseLayer(ogreLayer)
                ogreLayer = null
                if (isCancelCallBack && mVirtual3DLayerListener != null) {
                    mVirtual3DLayerListener.onNotify(-66666, -1, "")
                }
            }

            // Bitmap and video surfaces are released through the GL thread object's
            // releaseBaseSurface, while the bar renders and drop-blood surfaces below call release
            // directly.
            if (backgroundBitmapSurface != null) {
                VideoRenderEngine.getBaseGLThread()
                    .releaseBaseSurface(backgroundBitmapSurface)
                backgroundBitmapSurface = null
            }
            if (barBitmapSurface != null) {
                VideoRenderEngine.getBaseGLThread().
                releaseBaseSurface(barBitmapSurface)
                barBitmapSurface = null
            }
            if (titleBitmapSurface != null) {
                VideoRenderEngine.getBaseGLThread()
                    .releaseBaseSurface(titleBitmapSurface)
                titleBitmapSurface = null
            }
            if (invadeBitmapSurface != null) {
                VideoRenderEngine.getBaseGLThread()
                    .releaseBaseSurface(invadeBitmapSurface)
                invadeBitmapSurface = null
            }
            if (invadeVideoSurface != null) {
                VideoRenderEngine.getBaseGLThread()
                    .releaseBaseSurface(invadeVideoSurface)
                invadeVideoSurface = null
            }


            // Each bar render and its handle are released separately; nulling the handles lets the
            // next create add new bars.
            if (haemalLeftBackground != null) {
                haemalLeftBackground!!.release()
                haemalLeftBackground = null
            }
            if (haemalLeftHandle != null) {
                haemalLeftHandle!!.release()
                haemalLeftHandle = null
            }
            if (haemalRightBackground != null) {
                haemalRightBackground!!.release()
                haemalRightBackground = null
            }
            if (haemalRightHandle != null) {
                haemalRightHandle!!.release()
                haemalRightHandle = null
            }

            if (angerLeftBackground != null) {
                angerLeftBackground!!.release()
                angerLeftBackground = null
            }
            if (angerLeftHandle != null) {
                angerLeftHandle!!.release()
                angerLeftHandle = null
            }
            if (angerRightBackground != null) {
                angerRightBackground!!.release()
                angerRightBackground = null
            }
            if (angerRightHandle != null) {
                angerRightHandle!!.release()
                angerRightHandle = null
            }

            // The transparent render of each drop-blood surface is only dropped from its field
            // here, not released.
            if (leftDropBloodSurface != null) {
                leftDropBloodSurface!!.release()
                leftDropBloodSurface = null
                leftDropBloodRender = null
            }
            if (rightDropBloodSurface != null) {
                rightDropBloodSurface!!.release()
                rightDropBloodSurface = null
                rightDropBloodRender = null
            }
            if (actionNameVideo != null) {
                actionNameVideo?.release()
                actionNameVideo = null
            }

            // Runs last so the engine surface can be freed once the layer destroyed above is gone
            // from it.
            recycleEngineSurface()
        }
        // Called on the caller's thread right after the block above is scheduled, not from inside
        // it.
        engine.notifyWidgetChanged(this, true)
    }

    /**
     * 更新血条
     *
     * @param haemalL 左侧血条的顶点数据
     * @param haemalR 右侧血条的顶点数据
     * @param haemalRatioLeft     左侧血条比例
     * @param haemalRatioRight     右侧血条比例
     * @param angerRatioLeft      愤怒值条左侧比例
     * @param angerRatioRight      愤怒值条右侧比例
     */
    fun updateHaemal(
        haemalL: FloatArray,
        haemalR: FloatArray,
        haemalRatioLeft: Float,
        haemalRatioRight: Float,
        angerL: FloatArray,
        angerR: FloatArray,
        angerRatioLeft: Float,
        angerRatioRight: Float
    ) {
        LivingLog.logFormat(
            TAG, "updateHaemal haemalL=" + haemalL + " haemalR=" + haemalR, Exception(
                "log"
            )
        )
        // Layout runs on the GL thread; the new values are not written into pkInfo, so a later
        // create lays the bars out from the values given to showVirtualPK.
        VideoRenderEngine.runOnGLThread {
            layoutBars(
                haemalL,
                haemalR,
                haemalRatioLeft,
                haemalRatioRight,
                angerL,
                angerR,
                angerRatioLeft,
                angerRatioRight
            )
        }
    }

    /**
     * 更新入侵字条
     */
    fun updateInvadeBitmap(invadeBitmap: Bitmap?) {
        LivingLog.logFormat(
            TAG, "updateInvadeBitmap invadeBitmap=" + invadeBitmap, Exception(
                "log"
            )
        )

        //放置到上屏线程
        VideoRenderEngine.post {
            // Posted to the engine and then run on the GL thread, the same path
            // setShowInvadeBitmap uses.
            val engine = VideoRenderEngine
            engine.runOnGLThread {

                // The old strip is released even when no framebuffer exists, so without a
                // framebuffer the call only removes it.
                if (invadeBitmapSurface != null) {
                    invadeBitmapSurface?.release()
                    invadeBitmapSurface = null
                }
                //入侵
                if (targetFramebuffer != null) {
                    // Placed at the same rectangle as in create, full frame width and 84 high at
                    // viewOffsetY minus 124, but shown at once instead of waiting for the invade
                    // video's first frame.
                    invadeBitmapSurface = BitmapBaseSurface()
                    invadeBitmapSurface!!.init(invadeBitmap, true)
                    VideoRenderEngine.getBaseGLThread().addBaseRender(
                        invadeBitmapSurface,
                        targetFramebuffer,
                        true
                    )
                    //only-left
                    invadeBitmapSurface!!.setViewportOnTarget(
                        targetFramebuffer,
                        BaseRender.DisplayMode.FIT,
                        viewOffsetX,
                        viewOffsetY - invadeBitmapOffset,
                        targetWidth,
                        invadeBitmapHeight
                    )
                    invadeBitmapSurface!!.setZOrderAtTheTopOfTarget(targetFramebuffer)
                    invadeBitmapSurface!!.setVisibleOnTarget(
                        targetFramebuffer,
                        true
                    )
                    // Raising the video afterwards keeps it above the new strip.
                    invadeVideoSurface?.setZOrderAtTheTopOfTarget(targetFramebuffer)
                }
            }
        }
    }

    /**
     * 更新扣血的动画
     */
    fun updateDropBloodBitmap(
        leftProgress: Float,
        rightProgress: Float
    ) {
        // Moves and fades the bitmaps made by drawDropBloodBitmap, and skips a side without a
        // surface. Progress 1 gives alpha 1 at the base position, and lower progress fades the
        // bitmap and shifts it by up to 20 pixels.
        if (VideoRenderEngine.getBaseGLThread() == null) {
            return
        }
        VideoRenderEngine.runOnGLThread {
            if (leftDropBloodSurface != null && leftDropBloodRender != null) {
                // Progress 0.5 gives a shift of 10 and alpha 0.5, progress 0 gives 20 and alpha 0.
                // The x centre is 120 pixels left of the view's middle, so viewWidth 720 and a
                // 100-wide bitmap at offset 0 give x 190.
                val transalte = (dropBloodTravel * (1 - leftProgress)).toInt()
                //only-left
                val leftX: Int =
                    viewOffsetX + (viewWidth / 2) - dropBloodSpacing - leftDropBloodWidth / 2
                val leftY: Int = dropBloodBaseY + viewOffsetY + transalte
                leftDropBloodRender!!.setAlpha(leftProgress)
                leftDropBloodSurface!!.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.FIT,
                    leftX,
                    leftY,
                    leftDropBloodWidth,
                    dropBloodHeight
                )
            }
            if (rightDropBloodSurface != null && rightDropBloodRender != null) {
                val transalte = (dropBloodTravel * (1 - rightProgress)).toInt()
                // Mirror of the left side, centred 120 pixels right of the middle; the same
                // 100-wide bitmap gives x 430.
                val rightX: Int =
                    viewOffsetX + (viewWidth / 2) + dropBloodSpacing - rightDropBloodWidth / 2
                val rightY: Int = dropBloodBaseY + viewOffsetY + transalte
                rightDropBloodRender!!.setAlpha(rightProgress)
                rightDropBloodSurface!!.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.FIT,
                    rightX,
                    rightY,
                    rightDropBloodWidth,
                    dropBloodHeight
                )
            }
        }
    }

    fun drawDropBloodBitmap(
        leftBitmap: Bitmap?,
        rightBitmap: Bitmap?
    ) {
        // Replaces both drop-blood bitmaps: each side's old surface is released first, and a null
        // bitmap leaves that side empty. New surfaces start fully opaque above everything in the
        // framebuffer, at the base position updateDropBloodBitmap uses for progress 1.
        var surfaceRenderer = VideoRenderEngine.getBaseGLThread()
        if (surfaceRenderer == null) {
            return
        }
        VideoRenderEngine.runOnGLThread {
            if (leftDropBloodSurface != null) {
                leftDropBloodSurface?.release()
                leftDropBloodSurface = null
                leftDropBloodRender = null
            }
            if (leftBitmap != null) {
                // The size comes from the bitmap itself; dropBloodHeight is shared with the right
                // side.
                leftDropBloodWidth = leftBitmap.getWidth()
                dropBloodHeight = leftBitmap.getHeight()
                //only-left
                val leftX: Int =
                    viewOffsetX + (viewWidth / 2) - dropBloodSpacing - leftDropBloodWidth / 2
                val leftY: Int = dropBloodBaseY + viewOffsetY
                leftDropBloodSurface = BitmapBaseSurface()
                leftDropBloodSurface?.init(leftBitmap, true)
                // The surface is paired with a TransparentBaseRender through the four-argument
                // addBaseRender so its alpha can be changed later.
                leftDropBloodRender = TransparentBaseRender()
                VideoRenderEngine.getBaseGLThread().addBaseRender(
                    leftDropBloodSurface,
                    leftDropBloodRender,
                    targetFramebuffer,
                    true
                )
                leftDropBloodRender?.setAlpha(1.toFloat())
                leftDropBloodSurface?.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.FIT,
                    leftX,
                    leftY,
                    leftDropBloodWidth,
                    dropBloodHeight
                )
                leftDropBloodSurface?.setZOrderAtTheTopOfTarget(targetFramebuffer)
                leftDropBloodSurface?.setVisibleOnTarget(
                    targetFramebuffer,
                    true
                )
            }

            if (rightDropBloodSurface != null) {
                rightDropBloodSurface?.release()
                rightDropBloodSurface = null
                rightDropBloodRender = null
            }
            if (rightBitmap != null) {
                rightDropBloodWidth = rightBitmap.getWidth()
                dropBloodHeight = rightBitmap.getHeight()

                val rightX: Int =
                    viewOffsetX + (viewWidth / 2) + dropBloodSpacing - rightDropBloodWidth / 2
                val rightY: Int = dropBloodBaseY + viewOffsetY
                rightDropBloodSurface = BitmapBaseSurface()
                rightDropBloodSurface?.init(rightBitmap, true)
                rightDropBloodRender = TransparentBaseRender()
                VideoRenderEngine.getBaseGLThread().addBaseRender(
                    rightDropBloodSurface,
                    rightDropBloodRender,
                    targetFramebuffer,
                    true
                )
                rightDropBloodRender?.setAlpha(1.toFloat())
                rightDropBloodSurface?.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.FIT,
                    rightX,
                    rightY,
                    rightDropBloodWidth,
                    dropBloodHeight
                )
                rightDropBloodSurface?.setZOrderAtTheTopOfTarget(targetFramebuffer)
                rightDropBloodSurface?.setVisibleOnTarget(
                    targetFramebuffer,
                    true
                )
            }
        }
    }

    /**
     * 显示/隐藏入侵字条
     */
    fun setShowInvadeBitmap(isShow: Boolean) {
        LivingLog.logFormat(
            TAG,
            "setShowInvadeBitmap show=$isShow",
            Exception("log")
        )

        //放置到上屏线程
        VideoRenderEngine.post {
            val engine = VideoRenderEngine
            engine.runOnGLThread {
                // Sets video and strip visibility together, skipping pieces that do not exist, and
                // does nothing without a framebuffer. The invade video's first frame can still
                // make the strip visible after it was hidden here.
                if (targetFramebuffer != null) {
                    if (invadeVideoSurface != null) {
                        invadeVideoSurface!!.setVisibleOnTarget(
                            targetFramebuffer, isShow
                        )
                    }
                    if (invadeBitmapSurface != null) {
                        invadeBitmapSurface!!.setVisibleOnTarget(
                            targetFramebuffer, isShow
                        )
                    }
                }
            }
        }
    }

    /**
     * Destroys the 3D layer on the calling thread before the base class clean-up; the other pieces
     * are left to stopVirtualPK and releaseSurface.
     */
    override fun onDestroy() {
        if (ogreLayer != null) {
            ogreLayer!!.getEngineSurfaceTextureBaseSurface().
            destroyOgreBaseLayer(ogreLayer)
            ogreLayer = null
        }
        super.onDestroy()
    }

    /**
     * Returns false only when no show has been accepted. A deferred show is replayed with the
     * saved values and the current listener, using the saved target screen rather than the
     * argument; otherwise the existing widget is laid out again on the given screen. True is
     * returned even if the replayed show defers again.
     */
    override fun onTargetScreenChanged(
        targetScreenSurface: TargetScreenSurface,
        screenRotation: Int,
        from: Int
    ): Boolean {
        if (pkInfo != null) {
            if (pendingShow) {
                showVirtualPK(
                    pkInfo!!.config,
                    pkInfo?.backgroundBitmap,
                    pkInfo?.titleBitmap,
                    pkInfo?.barBitmap,
                    pkInfo?.invadeBitmap,
                    pkInfo?.invadeVideoUrl,
                    pkInfo?.haemalLeftVertices,
                    pkInfo?.haemalRightVertices,
                    pkInfo!!.haemalRatioLeft,
                    pkInfo!!.haemalRatioRight,
                    pkInfo!!.angerLeftVertices,
                    pkInfo!!.angerRightVertices,
                    pkInfo!!.angerRatioLeft,
                    pkInfo!!.angerRatioRight,
                    pkInfo!!.left,
                    pkInfo!!.top,
                    pkInfo!!.videoWidthRatio,
                    pkInfo!!.videoHeightRatio,
                    mVirtual3DLayerListener,
                    pkInfo!!.targetScreenSurface
                )
            } else {
                changeScreenSize(
                    targetScreenSurface,
                    pkInfo!!.videoHeightRatio,
                    pkInfo!!.left,
                    pkInfo!!.videoWidthRatio,
                    pkInfo!!.top
                )
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Null until create builds the framebuffer, and again after releaseSurface or a new
     * showVirtualPK.
     */
    override fun getSurface(): SourceBaseSurface? {
        return targetFramebuffer
    }

    /**
     * Releases only the framebuffer; the pieces placed in it stay in their fields until
     * stopVirtualPK.
     */
    override fun releaseSurface() {
        if (targetFramebuffer == null) return

        VideoRenderEngine.getBaseGLThread().releaseBaseSurface(targetFramebuffer)
        targetFramebuffer = null
    }

    /**
     * Builds the whole scene into a new framebuffer from pkInfo. Returns false without pkInfo and
     * true otherwise, also when a framebuffer already exists, in which case nothing is rebuilt; 3D
     * layer failures are reported as message 4096, not through the return value.
     */
    override fun create(): Boolean {
        super.create()

        val info = pkInfo ?: return false

        if (targetFramebuffer == null) {//本来就没有创建过

            val engine = VideoRenderEngine

            // The frame size comes from the last showVirtualPK, the clear colour has zero alpha,
            // and mirroring follows liveMirror on both screens.
            targetFramebuffer = FramebufferBaseSurface()
            targetFramebuffer!!.init(null, targetWidth, targetHeight)
            targetFramebuffer!!.setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f)
            targetFramebuffer!!.setMirroredOnTarget(
                info.targetScreenSurface.getBaseSurface(), liveMirror
            )
            targetFramebuffer!!.setMirroredOnTarget(
                engine.getMainScreen().getTargetSurface(), liveMirror
            )

            // 背景bitmap
            if (info.backgroundBitmap != null) {
                backgroundBitmapSurface = BitmapBaseSurface()
                backgroundBitmapSurface!!.init(
                    info.backgroundBitmap,
                    true
                )
                // The height keeps the bitmap's aspect at viewWidth, with the multiply done before
                // the integer division: a 1080x600 bitmap at viewWidth 720 gives 400.
                bitmapViewHeight =
                    info.backgroundBitmap.getHeight() * viewWidth / info.backgroundBitmap.getWidth()

                engine.getBaseGLThread().addBaseRender(
                    backgroundBitmapSurface,
                    targetFramebuffer,
                    true
                )
                backgroundBitmapSurface!!.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.FULL,
                    viewOffsetX,
                    viewOffsetY,
                    viewWidth,
                    bitmapViewHeight
                )
                // Each piece is raised to the top as it is added, so the order of these blocks
                // sets the stacking: background, 3D texture, bar strip, bars, title, invade strip,
                // invade video.
                backgroundBitmapSurface!!.setZOrderAtTheTopOfTarget(targetFramebuffer)
            }

            // A reused engine surface also gets its viewport reset to the full frame here.
            val textureSurface = createEngineSurfaceTexture(targetFramebuffer)
            if (textureSurface != null) {
                textureSurface.setZOrderAtTheTopOfTarget(targetFramebuffer)
                textureSurface.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.FIT, 0, 0, targetWidth, targetHeight
                )

                // Any layer left from an earlier create is destroyed through its own engine
                // surface before a new one is made.
                if (ogreLayer != null) {
                    if (ogreLayer != null) {
                        val textureOfLayer = ogreLayer!!.getEngineSurfaceTextureBaseSurface()
                        if (textureOfLayer != null) {
                            textureOfLayer.destroyOgreBaseLayer(ogreLayer)
                        }
                    }
                    ogreLayer = null
                }
                // The layer's notifications go to whatever listener is current when they arrive;
                // onRequireMessage passes flags before msg because the listener takes them in that
                // order.
                ogreLayer = textureSurface.createOgreBaseLayer(
                    "LAYER_CARTOON",
                    info.config,
                    object : MTOgreBaseListener {
                        override fun onNotify(msg: Int, arg: Int, desc: String): Int {
                            return if (mVirtual3DLayerListener != null) mVirtual3DLayerListener.onNotify(
                                msg,
                                arg,
                                desc
                            ) else 0
                        }

                        override fun onRequireMessage(msg: String, flags: Int): String {
                            return if (mVirtual3DLayerListener != null) mVirtual3DLayerListener.onRequireMessage(
                                flags,
                                msg
                            ) else ""
                        }
                    }
                )

                // A failed layer and a missing engine surface both report 4096 with arg -1, and
                // the 2D pieces below are still built.
                if (ogreLayer == null) {
                    if (mVirtual3DLayerListener != null) {
                        mVirtual3DLayerListener.onNotify(4096, -1, "")
                    }
                }
            } else {
                if (mVirtual3DLayerListener != null) {
                    mVirtual3DLayerListener.onNotify(4096, -1, "")
                }
            }

            //扣血贴片
            barBitmapSurface = BitmapBaseSurface()
            barBitmapSurface!!.init(info.barBitmap, true)
            engine.getBaseGLThread().addBaseRender(
                barBitmapSurface,
                targetFramebuffer,
                true
            )
            // Bar strip: full view width, 42 high, at viewOffsetY minus 41.
            barBitmapSurface!!.setViewportOnTarget(
                targetFramebuffer,
                BaseRender.DisplayMode.FULL,
                viewOffsetX,
                viewOffsetY - 41,
                viewWidth,
                42
            )
            barBitmapSurface!!.setZOrderAtTheTopOfTarget(targetFramebuffer)

            // Bars are added only when their handle is null, which holds after stopVirtualPK. The
            // raises that follow leave the right bar above the left one, and the anger bars repeat
            // the pattern.
            if (haemalLeftHandle == null) {//血条左侧
                haemalLeftBackground = BackgroundBaseRender(info.haemalLeftVertices)
                haemalLeftHandle =
                    engine.getBaseGLThread().addBaseRender(haemalLeftBackground, targetFramebuffer, true)
                targetFramebuffer!!.setSourceRenderZOrderAtTheTop(haemalLeftBackground)
            }
            if (haemalRightHandle == null) {//血条右侧
                haemalRightBackground = BackgroundBaseRender(info.haemalRightVertices)
                haemalRightHandle =
                    engine.getBaseGLThread().addBaseRender(haemalRightBackground, targetFramebuffer, true)
            }
            if (haemalLeftBackground != null) {
                targetFramebuffer!!.setSourceRenderZOrderAtTheTop(haemalLeftBackground)
            }
            if (haemalRightBackground != null) {
                targetFramebuffer!!.setSourceRenderZOrderAtTheTop(haemalRightBackground)
            }
            if (angerLeftHandle == null) {
                // 愤怒值（扣血下面的）
                angerLeftBackground = BackgroundBaseRender(info.angerLeftVertices)
                angerLeftHandle =
                    engine.getBaseGLThread().addBaseRender(angerLeftBackground, targetFramebuffer, true)
                targetFramebuffer!!.setSourceRenderZOrderAtTheTop(angerLeftBackground)
            }
            if (angerRightHandle == null) {
                // 愤怒值（扣血下面的）
                angerRightBackground = BackgroundBaseRender(info.angerRightVertices)
                angerRightHandle =
                    engine.getBaseGLThread().addBaseRender(angerRightBackground, targetFramebuffer, true)
            }
            if (angerLeftBackground != null) {
                targetFramebuffer!!.setSourceRenderZOrderAtTheTop(angerLeftBackground)
            }
            if (angerRightBackground != null) {
                targetFramebuffer!!.setSourceRenderZOrderAtTheTop(angerRightBackground)
            }

            // The vertex arrays are passed as they are; PKInfo allows null for them.
            layoutBars(
                info.haemalLeftVertices,
                info.haemalRightVertices,
                info.haemalRatioLeft,
                info.haemalRatioRight,
                info.angerLeftVertices,
                info.angerRightVertices,
                info.angerRatioLeft,
                info.angerRatioRight
            )

            //标题
            titleBitmapSurface = BitmapBaseSurface()
            titleBitmapSurface!!.init(info.titleBitmap, true)
            engine.getBaseGLThread().addBaseRender(
                titleBitmapSurface,
                targetFramebuffer,
                true
            )
            // The title is 520x100, centred in the view at viewOffsetY minus 46: viewWidth 720 at
            // offset 0 gives x 100.
            titleBitmapSurface!!.setViewportOnTarget(
                targetFramebuffer,
                BaseRender.DisplayMode.FULL,
                viewOffsetX + (viewWidth - 520) / 2,
                viewOffsetY - 46,
                520,
                100
            )
            titleBitmapSurface!!.setZOrderAtTheTopOfTarget(targetFramebuffer)

            // The invade strip starts hidden until the invade video's first frame,
            // updateInvadeBitmap or setShowInvadeBitmap shows it. Its width is the frame width,
            // not viewWidth.
            if (info.invadeBitmap != null) {
                //入侵
                invadeBitmapSurface = BitmapBaseSurface()
                invadeBitmapSurface!!.init(info.invadeBitmap, true)
                engine.getBaseGLThread().addBaseRender(
                    invadeBitmapSurface,
                    targetFramebuffer,
                    true
                )
                invadeBitmapSurface!!.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.FIT,
                    viewOffsetX,
                    viewOffsetY - invadeBitmapOffset,
                    targetWidth,
                    invadeBitmapHeight
                )

                invadeBitmapSurface!!.setZOrderAtTheTopOfTarget(targetFramebuffer)
                invadeBitmapSurface!!.setVisibleOnTarget(
                    targetFramebuffer,
                    false
                )
            }

            // The invade video shares the strip's rectangle in CLIP mode and sits above it; its
            // listener releases the video surface on any state change it reports.
            if (!TextUtils.isEmpty(info.invadeVideoUrl)) {
                invadeVideoSurface = VideoBaseSurface()
                invadeVideoSurface!!.init(
                    info.invadeVideoUrl,
                    1,
                    object : VideoBaseSurface.VideoBaseSurfaceListener {
                        override fun onFirstFrame() {
                            if (invadeBitmapSurface != null) {
                                invadeBitmapSurface!!.setVisibleOnTarget(
                                    targetFramebuffer,
                                    true
                                )
                            }
                        }

                        override fun onVideoStateChanged(
                            videoBaseSurface: VideoBaseSurface,
                            msg: Int,
                            arg: Int
                        ) {
                            VideoRenderEngine.
                                getBaseGLThread().releaseBaseSurface(videoBaseSurface)
                        }
                    })
                engine.
                    getBaseGLThread().addBaseRender(
                    invadeVideoSurface,
                    targetFramebuffer,
                    true
                )
                invadeVideoSurface!!.setViewportOnTarget(
                    targetFramebuffer,
                    BaseRender.DisplayMode.CLIP,
                    viewOffsetX,
                    viewOffsetY - invadeBitmapOffset,
                    targetWidth,
                    invadeBitmapHeight
                )
                invadeVideoSurface!!.setZOrderAtTheTopOfTarget(targetFramebuffer)
            }
        }
        return true
    }

    /**
     * Snapshot of showVirtualPK's arguments. Arrays and bitmaps are held by reference, so changes
     * the caller makes to them show up in a later create or replay.
     */
    class PKInfo(
        val config: String,
        val backgroundBitmap: Bitmap?,
        val titleBitmap: Bitmap?,
        val barBitmap: Bitmap?,
        val invadeBitmap: Bitmap?,
        val invadeVideoUrl: String?,
        val haemalLeftVertices: FloatArray?,
        val haemalRightVertices: FloatArray?,
        val haemalRatioLeft: Float,
        val haemalRatioRight: Float,
        val angerLeftVertices: FloatArray?,
        val angerRightVertices: FloatArray?,
        val angerRatioLeft: Float,
        val angerRatioRight: Float,
        val left: Float,
        val top: Float,
        val videoWidthRatio: Float,
        val videoHeightRatio: Float,
        val targetScreenSurface: TargetScreenSurface
    )

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        private val TAG = VirtualPKWidget::class.java.simpleName
    }
}
