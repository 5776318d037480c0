/*
 * Gson model for the top-level gesture config JSON, holding the list read from the "gesture" key.
 */
package com.bralefen.gesturemagic.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GesturMagicInfo {

    @SerializedName("gesture")
    @Expose
    private List<Gesture> gestures = null;

    public List<Gesture> getGestures() {
        return gestures;
    }
}
