/*
 * Wraps an H264VideoBaseSurface that plays path with loopCount and reports play state to the given
 * listener. create replaces any existing surface with a new one on the render handler, and keeps
 * it only when openUrl succeeds; release tears it down through the engine. seekTo and setLooping
 * forward to the surface and do nothing before a successful create.
 */
package com.bralefen.video_render.widget

import com.bralefen.env.AppEnvLite
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.H264VideoBaseSurface
import com.bralefen.video_render.gift.IH5PlayStateListener
import com.bribenor.SourceBaseSurface

class H264VideoWidget(
        private var path: String,
        private var loopCount: Int,
        private var layer: Int,
        private var stateListener: IH5PlayStateListener?
) : BaseWidget(true, false, true) {
    private var surface: H264VideoBaseSurface? = null


    fun seekTo(millisecond: Int) {
        surface?.run {
            seekTo(millisecond)
        }
    }

    fun setLooping(looping: Boolean) {
        surface?.run {
            setLooping(looping)
        }
    }

    override fun create(): Boolean {
        super.create()
        // A surface from an earlier create is released through the engine first, so repeated
        // create calls leave at most one surface.
        surface?.let {
            val engine = VideoRenderEngine
            engine.getBaseEngine().releaseBaseSurface(it)
        }
        surface = null

        val engine = VideoRenderEngine
        val baseSurface = H264VideoBaseSurface(AppEnvLite.getContext(), engine.getRenderHandler())
        val result = baseSurface.openUrl(path, loopCount, false)
        // The listener is attached before the result is checked, so it is also set on a surface
        // that is then released because the open failed.
        stateListener?.let {
            baseSurface.setPlayStateListener(it)
        }
        // A failed open releases the new surface, leaves the field null and returns false.
        if (result < 0) {
            engine.getBaseEngine().releaseBaseSurface(baseSurface)
            surface = null
            return false
        }
        this.surface = baseSurface
        return true
    }

    override fun getSurface(): SourceBaseSurface? {
        return surface
    }

    override fun release() {
        // Returns early when create never succeeded or release already ran, so a second release
        // does nothing.
        if (surface == null) {
            return
        }
        // The listener is cleared after release, and the field is reset to null.
        surface?.release()
        surface?.setPlayStateListener(null)
        stateListener = null
        val engine = VideoRenderEngine
        engine.getBaseEngine().releaseBaseSurface(surface)
        surface = null
    }

    override fun getLayer(): Int {
        return layer
    }

    override fun setLayer(layer: Int) {
        this.layer = layer
    }
}
