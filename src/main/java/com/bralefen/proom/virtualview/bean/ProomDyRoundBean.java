package com.bralefen.proom.virtualview.bean;

import com.bralefen.proom.ProomLayoutUtils;

import org.json.JSONObject;

/**
 * Rounded corners and border of a view of the dynamic layout: {"cornerRadius": n, "borderWidth": n,
 * "borderColor": colour}, sizes in design units.
 */
public class ProomDyRoundBean {
    private final JSONObject cacheJson;
    private final float cornerRadius;
    private final float borderWidth;
    private final ProomDyColorBean borderColor;

    public ProomDyRoundBean(JSONObject json) {
        cacheJson = json;
        cornerRadius = Math.max(0f, ProomLayoutUtils.INSTANCE.designToPx(json.optDouble("cornerRadius", 0)));
        borderWidth = Math.max(0f, ProomLayoutUtils.INSTANCE.designToPx(json.optDouble("borderWidth", 0)));
        JSONObject c = json.optJSONObject("borderColor");
        borderColor = ProomDyColorBean.isValid(c) ? new ProomDyColorBean(c) : null;
    }

    /** A round object that gives a corner radius or a border. */
    public static boolean isValid(JSONObject json) {
        return json != null && (json.has("cornerRadius") || json.has("borderWidth"));
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public ProomDyColorBean getBorderColor() {
        return borderColor;
    }

    public JSONObject getCacheJson() {
        return cacheJson;
    }
}
