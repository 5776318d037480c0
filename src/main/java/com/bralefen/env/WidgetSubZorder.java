package com.bralefen.env;

/**
 * Drawing order of the layers inside one render widget, back to front: the ordinal is the sub
 * z-order handed to the renderer.
 */
public enum WidgetSubZorder {
    VirturlLiveBgImage,
    PreviewImage,
    FaceU,
    Gesture
}
