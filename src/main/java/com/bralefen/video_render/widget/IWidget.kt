package com.bralefen.video_render.widget

import com.bribenor.SourceBaseSurface

/** Something the render engine draws on screens: a picture source with a place in the z order. */
interface IWidget {
    /** The id (z layer) the owner gave the widget. */
    var type: Int

    fun getZOrder(): Int

    fun getSurface(): SourceBaseSurface?

    fun releaseSurface()
}
