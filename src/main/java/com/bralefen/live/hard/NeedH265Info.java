/*
 * Gson-mapped bean holding an H.265 flag, an on/off switch, an integer interval and a dual-device
 * string. It exposes plain getters and setters, and its toString prints all four fields.
 */
package com.bralefen.live.hard;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

@SuppressLint("ParcelCreator")
public class NeedH265Info extends BaseBean {

    private boolean h265;
    /**
     * The JSON key "switch" is a Java keyword, so it is bound to this field by SerializedName.
     * Renaming the field is safe, but changing the annotation value breaks parsing.
     */
    @SerializedName("switch")
    private boolean switchX;
    /**
     * Defaults to 0 when the JSON omits it, and h265 and switchX likewise default to false.
     */
    private int interval;
    private String dualDevice;

    public String getDualDevice() {
        return dualDevice;
    }


    public int getInterval() {
        return interval;
    }

    public boolean isH265() {
        return h265;
    }

    public boolean isSwitchX() {
        return switchX;
    }


    public void setDualDevice(String dualDevice) {
        this.dualDevice = dualDevice;
    }

    public void setH265(boolean h265) {
        this.h265 = h265;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setSwitchX(boolean switchX) {
        this.switchX = switchX;
    }

    @Override
    public String toString() {
        return "NeedH265Info{" +
                "h265=" + h265 +
                ", switchX=" + switchX +
                ", interval=" + interval +
                ", dualDevice='" + dualDevice + '\'' +
                '}';
    }
}
