package com.bralefen.video_render.engine;

/** Base of the render engine's target surfaces, the screens and video targets it draws widgets on. */
public class TargetBaseSurface {
}
