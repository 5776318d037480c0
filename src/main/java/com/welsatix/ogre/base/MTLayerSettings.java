package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;

/** Viewport of a layer in its window, sent to the layer as JSON. */
public class MTLayerSettings {
    public float viewX;
    public float viewY;
    public float viewWidth;
    public float viewHeight;

    public static String serialInfo(MTLayerSettings settings) {
        return settings == null ? null : MTJSONUtils.toJson(settings);
    }
}
