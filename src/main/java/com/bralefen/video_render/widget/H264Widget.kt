/*
 * Shows the stream at url through an H264Surface that create builds on the render handler, after
 * releasing any previous one through the engine.
 */
package com.bralefen.video_render.widget

import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface

class H264Widget(url: String) : BaseWidget(false, false, false) {
    var url = url
    /**
     * Each create makes a new surface; release frees it through the engine and clears the
     * reference.
     */
    private var surface: H264Surface? = null

    override fun create(): Boolean {
        surface?.let { VideoRenderEngine.getBaseEngine().releaseBaseSurface(it) }
        surface = H264Surface(VideoRenderEngine.getRenderHandler())
        // setData only queues work on the player thread, so create returns before the player is
        // prepared.
        surface?.setData(url)
        return super.create()
    }

    override fun getSurface(): SourceBaseSurface? {
        return surface
    }

    override fun release() {
        val engine = VideoRenderEngine
        engine.getBaseEngine().releaseBaseSurface(surface ?: return)
        surface = null
    }
}
