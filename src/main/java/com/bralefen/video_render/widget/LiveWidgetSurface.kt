/*
 * Wraps a texture-backed surface that a video render item draws into, and reports when the first
 * frame arrives. initRender stores the item and its info and initialises the base surface with the
 * main-thread handler and the texture listener. It then applies the current size and arms a
 * three-second first-frame timeout. When the texture is created, the listener sizes it from the
 * item's video, then attaches and starts the item. Each available frame cancels the timeout, fires
 * the first-frame callback once per wait and forwards a frame update, while per-target visibility
 * is recorded so it can be read back.
 */
package com.bralefen.video_render.widget

import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.bralefen.base.WeakHandler
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IVideoRenderItem
import com.bralefen.video_render.IWarningListener
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.SurfaceTextureBaseSurface

import java.util.HashMap

class LiveWidgetSurface(val listener: LiveWidgetSurfaceListener) :
    SurfaceTextureBaseSurface(), WeakHandler.IHandler {

    private val logTag = "LiveWidgetSurface"

    private var surfaceTexture: SurfaceTexture? = null
    var updateFrameListener: LiveWidgetSurfaceUpdateFrameListener? = null

    private var renderItem: IVideoRenderItem? = null
    private var renderItemInfo: RenderItemInfo? = null

    /**
     * Bound to the main looper, so the timeout message and the posted buffer resize both run on
     * the main thread.
     */
    private var handler = WeakHandler(this, Looper.getMainLooper())

    /**
     * Message code that handleMessage matches to run onFirstFrameTimeout; it is sent with
     * timeoutDelay milliseconds of delay.
     */
    private val timeoutWhat = 6
    private val timeoutDelay = 3000L

    /**
     * Set by initRender; onFirstFrameTimeout ignores any timeout that arrives sooner than
     * timeoutDelay after it.
     */
    private var initTime = 0L

    /**
     * True from init or texture creation until a frame arrives while renderItemInfo is set;
     * waitFirstFrame turns it back on.
     */
    private var waitingFirstFrame = true

    var landMode = false

    // 某个子 Surface 是否可见
    private val visibilityMap = HashMap<BaseSurface?, Boolean>(3)

    /**
     * Defaults of 720x1280 stay in use until the video reports a positive size or setSurfaceSize
     * is called.
     */
    @get:JvmName("getWidgetSurfaceWidth") var surfaceWidth = 720
    @get:JvmName("getWidgetSurfaceHeight") var surfaceHeight = 1280

    private val surfaceTextureListener = object : SurfaceTextureListener {

        override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {

            // 停止检测首帧可用超时
            handler.removeMessages(timeoutWhat)

            // 首帧到达，结束等待并通知
            if (waitingFirstFrame && renderItemInfo != null) {
                waitingFirstFrame = false
                listener.onFirstFrameAvailable()
            }

            // Called on every frame, including the first one.
            updateFrameListener?.onFrameUpdate()

        }

        override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture) {
            this@LiveWidgetSurface.surfaceTexture = surfaceTexture
            LivingLog.i(
                logTag,
                "onSurfaceTextureCreated mSurfaceTextureListener=$this this=${this@LiveWidgetSurface}"
            )
            // With neither an item nor its info there is nothing to draw, so the surface is
            // released on the render thread and setup stops here.
            if (renderItem == null && renderItemInfo == null) {
                LivingLog.i(
                    logTag,
                    "onSurfaceTextureCreated mRenderItem == null && mRenderItemInfo == null release. this=${this@LiveWidgetSurface}"
                )
                VideoRenderEngine.runInRenderThread {
                    VideoRenderEngine.getRenderEngine().releaseBaseSurface(
                        this@LiveWidgetSurface
                    )
                }
                return
            }

            // 开始等待首帧可用
            waitingFirstFrame = true

            if (renderItem != null) {
                val videoWidth = renderItem!!.videoWidth
                val videoHeight = renderItem!!.videoHeight

                // A zero or negative video size keeps the previous dimensions, for example the
                // 720x1280 defaults.
                if (videoWidth > 0 && videoHeight > 0) {
                    surfaceWidth = videoWidth
                    surfaceHeight = videoHeight
                }
            }

            // Runs later on the main thread, so it checks the stored texture again, because
            // destruction clears that field and cancels pending posts.
            handler.post {
                if (surfaceTexture != null && this@LiveWidgetSurface.surfaceTexture != null && surfaceWidth > 0 && surfaceHeight > 0) {
                    try {
                        this@LiveWidgetSurface.surfaceTexture?.setDefaultBufferSize(
                            surfaceWidth,
                            surfaceHeight
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                renderItem?.onSurfaceTextureSizeChanged(surfaceWidth, surfaceHeight)
            }

            VideoRenderEngine.runInRenderThread { setSurfaceSize(surfaceWidth, surfaceHeight) }

            try {
                // Order matters: the info is set before attach, and land mode is applied before
                // start(0).
                renderItem?.run {
                    setRenderInfo(this@LiveWidgetSurface.renderItemInfo)
                    attach(surfaceTexture, this@LiveWidgetSurface.surfaceWidth, this@LiveWidgetSurface.surfaceHeight)
                    cameraControl
                    setLandMode(this@LiveWidgetSurface.landMode)
                    start(0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // Drops the pending timeout and any resize not yet run, so neither can touch a texture
            // that is being destroyed.
            handler.removeCallbacksAndMessages(null)
            // If an item is attached, the item detaches the texture; otherwise the texture is
            // released directly.
            if (renderItem != null) {
                renderItem!!.detach(surfaceTexture)
            } else {
                surfaceTexture.release()
            }
            this@LiveWidgetSurface.surfaceTexture = null
            return false
        }

        override fun onSurfaceTextureUpdating(surfaceTexture: SurfaceTexture) {}
    }

    /**
     * Example: initTime is 1000 and the message fires at 4000, so the difference of 3000 is not
     * below 3000 and reporting goes ahead. A report is sent only if a warning listener exists,
     * info is set and sn is non-empty.
     */
    private fun onFirstFrameTimeout() {
        try {
            if (System.currentTimeMillis() - initTime < timeoutDelay) {
                return
            }

            //检测首帧可用超时，打点上报
            val warningListener: IWarningListener = VideoRenderEngine.getWarningListener() ?: return
            val renderItemInfo: RenderItemInfo = this.renderItemInfo ?: return
            if (TextUtils.isEmpty(renderItemInfo.sn)) {
                return
            }
            warningListener.onPlayerFirstFrameTimeout(renderItemInfo.sn)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            timeoutWhat -> {
                onFirstFrameTimeout()
            }
        }
    }

    /**
     * Targets never passed to setVisibleOnTarget, including null, count as visible.
     */
    fun isVisableOnTarget(target: BaseSurface?): Boolean {
        try {
            return visibilityMap[target] ?: true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Returns -1 if either argument is null or the base init fails, and 0 otherwise. Both fields
     * are stored before the base init so the texture listener can see them.
     */
    fun initRender(item: IVideoRenderItem?, renderItemInfo: RenderItemInfo?): Int {
        if (item == null || renderItemInfo == null) {
            LivingLog.d(
                logTag,
                "init error.  item=$item  info=$renderItemInfo"
            )
            return -1
        } else {
            this@LiveWidgetSurface.renderItem = item
            this.renderItemInfo = renderItemInfo

            waitingFirstFrame = true

            if (super.init(handler, surfaceTextureListener) < 0) {
                return -1
            }
        }

        // Applies whatever size is currently stored, which is the defaults on first use.
        setSurfaceSize(surfaceWidth, surfaceHeight)

        initTime = System.currentTimeMillis()

        // 检测首帧可用超时
        handler.removeMessages(timeoutWhat)
        handler.sendEmptyMessageDelayed(timeoutWhat, timeoutDelay)

        return 0
    }

    override fun release() {
        super.release()
    }

    override fun setSurfaceSize(width: Int, height: Int): Int {
        // Logs a stack trace on every call so each caller and thread can be traced.
        LivingLog.w(
            logTag, "setSurfaceSize w=" + width
                    + " h=" + height
                    + " mSurfaceTexture=" + surfaceTexture
                    + " tid=" + Thread.currentThread().id, Exception("log")
        )
        // The size is stored so that a texture created later is sized with it; the buffer is
        // resized now only if a texture already exists.
        surfaceWidth = width
        surfaceHeight = height

        surfaceTexture?.setDefaultBufferSize(width, height)
        return super.setSurfaceSize(width, height)
    }

    override fun setViewportOnTarget(
        target: BaseSurface?,
        displayMode: BaseRender.DisplayMode,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ): Int {
        if (target == null) {
            return -1
        }
        return super.setViewportOnTarget(target, displayMode, x, y, width, height)
    }

    override fun setVisibleOnTarget(target: BaseSurface?, visible: Boolean): Int {

        if (target == null) {
            Log.e(logTag, "setVisibleOnTarget targetSurface=null", NullPointerException("log"))
            return -1
        }

        // The map is updated whatever the base call returns, and r is passed back unchanged.
        val r = super.setVisibleOnTarget(target, visible)

        try {
            visibilityMap[target] = visible
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return r
    }

    /**
     * Re-arms the first-frame callback but does not schedule a new timeout.
     */
    fun waitFirstFrame() {
        waitingFirstFrame = true
    }

    interface LiveWidgetSurfaceUpdateFrameListener {

        fun onFrameUpdate()

    }

    interface LiveWidgetSurfaceListener {

        fun onFirstFrameAvailable()

    }

}
