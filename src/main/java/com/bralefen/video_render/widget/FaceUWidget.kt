/*
 * Loads a face effect from a folder into a surface that the render engine draws over other layers.
 * setLooping and setMirrored only change fields that create() reads, so they must be called before
 * create(). After that they change nothing until the next create(). release() clears the field
 * before handing the surface to the GL thread, so a second release() returns at once.
 */
package com.bralefen.video_render.widget

import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.FaceUBaseSurface
import com.bribenor.SourceBaseSurface

/** Plays a face effect (FaceU) from its folder over the camera picture. */
class FaceUWidget(
    zOrder: Int,
    private val model: Any?,
    private val path: String,
    private val transitionTime: Int,
    private val listener: FaceUBaseSurface.FaceUBaseSurfaceListener?
) : BaseWidget(true, true, true) {

    private var surface: FaceUBaseSurface? = null
    private var looping = true
    private var mirrored = true

    init {
        setZOrder(zOrder)
    }

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    fun setMirrored(mirrored: Boolean) {
        this.mirrored = mirrored
    }

    /** Loads the effect; the repeat count is 0 (endless) when looping, else 1. */
    override fun create(): Boolean {
        val s = FaceUBaseSurface()
        // On a negative result the surface stays null, getSurface() keeps returning null, and the
        // base create() is never reached.
        if (s.init(path, if (looping) 0 else 1, listener, false, true, mirrored) < 0) {
            return false
        }
        surface = s
        return super.create()
    }

    override fun getSurface(): SourceBaseSurface? = surface

    override fun release() {
        val s = surface ?: return
        surface = null
        VideoRenderEngine.getBaseGLThread().releaseBaseSurface(s)
    }
}
