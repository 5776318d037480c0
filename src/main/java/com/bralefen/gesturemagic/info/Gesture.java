/*
 * Gson model for one gesture entry: an integer id, an icon string and the list of FenleiArr
 * resources under "fenlei_arr", from which GestureManager.refreshGestures picks one resource per
 * id.
 */
package com.bralefen.gesturemagic.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gesture {

    @SerializedName("fenlei_id")
    @Expose
    private Integer fenleiId;
    @SerializedName("fenlei_icon")
    @Expose
    private String fenleiIcon;
    @SerializedName("fenlei_arr")
    @Expose
    private List<FenleiArr> fenleiArr = null;

    public List<FenleiArr> getFenleiArr() {
        return fenleiArr;
    }

    public String getFenleiIcon() {
        return fenleiIcon;
    }

    public Integer getFenleiId() {
        return fenleiId;
    }
}
