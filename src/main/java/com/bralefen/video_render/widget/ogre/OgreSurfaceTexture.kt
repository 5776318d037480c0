package com.bralefen.video_render.widget.ogre

import com.bribenor.BaseEngineRenderer
import com.bribenor.EngineSurfaceTextureBaseSurface

/** The texture an Ogre widget's layers are drawn into by the shared 3D engine. */
class OgreSurfaceTexture(width: Int, height: Int, engineRenderer: BaseEngineRenderer?) :
    EngineSurfaceTextureBaseSurface(width, height, engineRenderer)
