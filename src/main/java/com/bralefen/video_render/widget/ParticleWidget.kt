/*
 * Plays a video from the given url into a Video2BaseSurface driven by its own
 * MediaPlayerInterface, created on the first create and handed back to the engine on release.
 */
package com.bralefen.video_render.widget

import com.bribenor.MediaPlayerInterface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface
import com.bribenor.Video2BaseSurface

class ParticleWidget(private val url: String,zOrder:Int) : BaseWidget(true,true,true) {

    private var surface: Video2BaseSurface? = null
    private var player : MediaPlayerInterface? = null

    override fun create():Boolean {
        // Repeat create calls reuse the existing surface and player.
        if (surface == null) {
            surface = Video2BaseSurface()
            player = MediaPlayerInterface()
            surface?.initWithUrl(
                url,
                0,
                player,
                null,
                null
            )
        }
        return super.create()
    }

    override fun getSurface(): SourceBaseSurface? {
        return surface
    }

    override fun release() {
        if (surface != null) {
            VideoRenderEngine.getEngine().releaseBaseSurface(surface)
            surface = null
        }

        // The player is released after the surface and both references are cleared, so a later
        // create builds fresh ones.
        player?.run {
            release()
        }
        player = null
    }
}
