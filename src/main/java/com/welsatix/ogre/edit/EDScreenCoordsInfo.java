package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;

/** A point on the screen, sent to a role as JSON. */
public class EDScreenCoordsInfo {
    public float screenX;
    public float screenY;

    public void setScreenX(float screenX) { this.screenX = screenX; }
    public void setScreenY(float screenY) { this.screenY = screenY; }

    public static String serialInfo(EDScreenCoordsInfo info) {
        return info == null ? null : MTJSONUtils.toJson(info);
    }
}
