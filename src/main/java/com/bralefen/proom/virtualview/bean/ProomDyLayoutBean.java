package com.bralefen.proom.virtualview.bean;

import com.bralefen.proom.ProomLayoutUtils;

import org.json.JSONObject;

/**
 * Where a view of the dynamic layout sits in its parent: {"left", "top", "right", "bottom",
 * "width", "height"} in design units ("auto" as a size wraps the content), "centerLand" /
 * "centerPort" centre it across / along. Integer.MIN_VALUE marks a value that is not given.
 */
public class ProomDyLayoutBean {
    private final JSONObject cacheJson;
    private int left, top, right, bottom, width, height;
    private final boolean widthAuto, heightAuto, centerLand, centerPort;

    public ProomDyLayoutBean(JSONObject json) {
        cacheJson = json;
        widthAuto = "auto".equals(json.optString("width"));
        heightAuto = "auto".equals(json.optString("height"));
        centerLand = ProomLayoutUtils.INSTANCE.parseBoolean(json.optString("centerLand", "0"), false);
        centerPort = ProomLayoutUtils.INSTANCE.parseBoolean(json.optString("centerPort", "0"), false);
        reCalcLayout();
    }

    /** Converts the design values again, after the screen scale changed. */
    public void reCalcLayout() {
        left = size("left");
        top = size("top");
        right = size("right");
        bottom = size("bottom");
        width = widthAuto ? Integer.MIN_VALUE : size("width");
        height = heightAuto ? Integer.MIN_VALUE : size("height");
    }

    private int size(String key) {
        return ProomLayoutUtils.INSTANCE.designToPxInt(cacheJson.optDouble(key, Double.NaN));
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean getWidthAuto() {
        return widthAuto;
    }

    public boolean getHeightAuto() {
        return heightAuto;
    }

    public boolean getCenterLand() {
        return centerLand;
    }

    public boolean getCenterPort() {
        return centerPort;
    }

    public JSONObject getCacheJson() {
        return cacheJson;
    }
}
