package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;

/** What the gesture layer is made with: the screen it draws on and its viewport, as JSON. */
public class MTGestureLayerInfo {
    public MTDeviceInfo deviceInfo;
    public MTLayerSettings settings;

    public static String serialInfo(MTGestureLayerInfo info) {
        return info == null ? null : MTJSONUtils.toJson(info);
    }
}
