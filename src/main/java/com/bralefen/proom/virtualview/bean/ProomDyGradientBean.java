/*
 * Reads a two-colour gradient from JSON and turns it into a GradientDrawable. The constructor
 * parses both end colours and the direction once. isValid tells whether both colours were usable,
 * and toDrawable builds a new drawable from them.
 */
package com.bralefen.proom.virtualview.bean;

import android.graphics.drawable.GradientDrawable;

import org.json.JSONObject;

/**
 * A background gradient of the dynamic layout: {"start": colour, "end": colour, "vertical": bool},
 * each colour as in ProomDyColorBean.
 */
public class ProomDyGradientBean {
    private final JSONObject cacheJson;
    private final ProomDyColorBean start;
    private final ProomDyColorBean end;
    private final boolean vertical;

    public ProomDyGradientBean(JSONObject json) {
        cacheJson = json;
        JSONObject s = json.optJSONObject("start");
        JSONObject e = json.optJSONObject("end");
        // A missing colour object, or one whose "color" is not seven characters starting with '#',
        // leaves that end null.
        start = ProomDyColorBean.isValid(s) ? new ProomDyColorBean(s) : null;
        end = ProomDyColorBean.isValid(e) ? new ProomDyColorBean(e) : null;
        vertical = json.optBoolean("vertical", false);
    }

    /** Both ends name a colour. */
    public boolean isValid() {
        return start != null && end != null;
    }

    /**
     * Needs isValid() to be true, since a null end throws here. With vertical true the start
     * colour is at the top and the end at the bottom, otherwise start is left; #FF0000 to #0000FF
     * runs red to blue left to right.
     */
    public GradientDrawable toDrawable() {
        return new GradientDrawable(vertical ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{start.getColor(), end.getColor()});
    }

    public JSONObject getCacheJson() {
        return cacheJson;
    }
}
