package com.bralefen.proom.virtualview.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.bralefen.proom.ProomLayoutUtils;

import org.json.JSONObject;

/**
 * A colour of the dynamic layout: {"color": "#RRGGBB", "alpha": 0..1}; an alpha outside 0..1
 * (or none) is opaque.
 */
public class ProomDyColorBean {
    private final JSONObject cacheJson;
    private final int color;

    public ProomDyColorBean(JSONObject json) {
        cacheJson = json;
        int parsed = Color.WHITE;
        try {
            parsed = ProomLayoutUtils.INSTANCE.parseColorWithAlpha(json.optString("color"), json.optDouble("alpha", 1.0));
        } catch (IllegalArgumentException e) {
            // an unknown colour stays white, as the default colour
        }
        color = parsed;
    }

    private ProomDyColorBean(int color) {
        cacheJson = null;
        this.color = color;
    }

    /** A colour object whose "color" is "#RRGGBB". */
    public static boolean isValid(JSONObject json) {
        if (json == null) {
            return false;
        }
        String c = json.optString("color");
        return !TextUtils.isEmpty(c) && c.length() == 7 && c.charAt(0) == '#';
    }

    /** Opaque white: the colour of a label that names none. */
    public static ProomDyColorBean defaultColor() {
        return new ProomDyColorBean(Color.WHITE);
    }

    public int getColor() {
        return color;
    }

    public JSONObject getCacheJson() {
        return cacheJson;
    }
}
