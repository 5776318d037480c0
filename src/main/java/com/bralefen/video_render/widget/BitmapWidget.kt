package com.bralefen.video_render.widget

import android.graphics.Bitmap
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.BitmapBaseSurface
import com.bribenor.SourceBaseSurface

/**
 * Shows a still picture. The bitmap can be swapped while the widget is shown; with
 * recycleWhenRelease the widget recycles each bitmap when it is done with it.
 */
class BitmapWidget(
    private var bitmap: Bitmap,
    isOneScreen: Boolean,
    zOrderMediaOverlay: Boolean,
    transparent: Boolean,
    private var recycleWhenRelease: Boolean,
    zOrder: Int
) : BaseWidget(isOneScreen, zOrderMediaOverlay, transparent) {

    private var surface: BitmapBaseSurface? = null

    init {
        setZOrder(zOrder)
    }

    override fun create(): Boolean {
        val s = BitmapBaseSurface()
        if (s.init(bitmap, recycleWhenRelease) < 0) {
            return false
        }
        surface = s
        return super.create()
    }

    override fun getSurface(): SourceBaseSurface? = surface

    fun getBitmapSurface(): BitmapBaseSurface? = surface

    /** Shows the new bitmap; before create() it is kept for the surface made then. */
    fun updateBitmap(bitmap: Bitmap, recycleWhenRelease: Boolean) {
        this.bitmap = bitmap
        this.recycleWhenRelease = recycleWhenRelease
        VideoRenderEngine.runOnRenderThread {
            surface?.setBitmap(bitmap, recycleWhenRelease)
        }
    }

    override fun release() {
        val s = surface ?: return
        surface = null
        VideoRenderEngine.getBaseGLThread().releaseBaseSurface(s)
    }
}
