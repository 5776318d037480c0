package com.bralefen.env;

/**
 * Drawing order of the render widgets of a live room, back to front: the ordinal is the z-order
 * handed to the renderer.
 */
public enum WidgetZorder {
    normal_video,
    main_video,
    Ogre3DGift,
    VirtualPK,
    gift,
    mount
}
