/*
 * Shows a sticker's images through a WallpaperBaseSurface and overlays its rendered text as a
 * child BitmapWidget. create builds the image surface from the sticker config. onStickerTextChange
 * captures the text bitmap on the render thread and then adds or updates the overlay, and draw
 * moves the overlay with this widget's layout. The overlay is removed from the engine in
 * onDestroy, while release only frees the image surface.
 */
package com.bralefen.video_render.widget

import android.graphics.Rect

import com.engine.logfile.LogManagerLite
import com.bralefen.live.view.sticker.Sticker
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface
import com.bribenor.WallpaperBaseSurface

internal class StickWidget(zOrder: Int,stickerData : Sticker) : BaseWidget(true,true,true) {
    private val tag = "StickWidget"
    private var sticker: Sticker = stickerData
    private var surface: WallpaperBaseSurface? = null
    private var bitmapWidget: BitmapWidget? = null
    private var zOrder = zOrder

    init {
      active = true
    }

    fun onStickerTextChange(
        sticker: Sticker,
        targetScreenSurface: TargetScreenSurface
    ) {
        // A null capture is logged and skipped, leaving any existing overlay unchanged.
        VideoRenderEngine.runOnRenderThread {
            val bitmap = sticker.capture()
            if (bitmap == null) {
                LogManagerLite.getInstance()
                    .writeLog("$tag,onStickerTextChange error : bitmap == null")
                return@runOnRenderThread
            }
            if (bitmapWidget == null) {
                // The first capture creates the overlay one layer above this widget, with the same
                // params and z order, placed with this widget's screen layout and display mode for
                // the target.
                bitmapWidget = BitmapWidget(bitmap, true,true,true,getWidgetParam(),getZOrder())
                bitmapWidget?.let {
                    it.setLayer(getLayer() + 1)
                    it.active = true
                    VideoRenderEngine.addWidget(it,
                        targetScreenSurface,
                        getScreenLayout(targetScreenSurface),
                        getDisplayMode(targetScreenSurface))
                }
            } else {
                bitmapWidget!!.updateBitmap(bitmap, true)
            }
        }
    }

    override fun create():Boolean {
        val config = sticker.config
        val mRectF = sticker.rect
        // Without a config, image list or rect, no surface is made and false is returned.
        if (config == null || config.imageList == null || mRectF == null) {
            LogManagerLite.getInstance()
                .writeLog("$tag,onStickerAdd error : config == null||config.imageList == null||mRectF == null")
            return false
        }
        surface = WallpaperBaseSurface().also {
            // picture state changes are ignored
            it.init(
                config.imageList,
                config.real_x,
                config.real_y,
                8,
                0) { _, _, _ ->

                }
        }
        return super.create()
    }

    override fun getSurfaces(): Array<SourceBaseSurface?>? {
        // One slot, holding the overlay's bitmap surface, or null until the first text change.
        val surfaces = arrayOfNulls<SourceBaseSurface>(1)
        for (i in 0 until surfaces.size) {
            surfaces[i] = bitmapWidget?.getBitmapSurface()
        }
        return surfaces
    }

    override fun getSurface(): SourceBaseSurface? {
        return surface
    }

    override fun draw(
        targetScreenSurface: TargetScreenSurface,
        viewLayout: Rect,
        mode: DisplayMode
    ) {
        // The overlay's layout is updated to the same view rect and mode before this widget draws.
        if(null != bitmapWidget){
            VideoRenderEngine.updateWidgetLayout(bitmapWidget!!,viewLayout,targetScreenSurface,
                mode)
        }
        super.draw(targetScreenSurface, viewLayout, mode)
    }

    override fun release() {
        if(surface == null) return
        VideoRenderEngine.getEngine().releaseBaseSurface(surface)
        surface = null
    }

    override fun onDestroy() {
        // The overlay is removed after the base teardown and the reference is cleared, so a later
        // text change creates a new one.
        super.onDestroy()
        bitmapWidget?.run {
            VideoRenderEngine.removeWidget(this@run)
            bitmapWidget = null
        }
    }

    override fun getZOrder(): Int {
        return zOrder
    }

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }
}
