/*
 * Holds the data for a hall's image setup: a background image, the current image bean, a list of
 * shared image beans and a public allow flag that starts true, on top of whatever BaseBean
 * carries.
 */
package com.bralefen.virtualimage.info;

import android.annotation.SuppressLint;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * BaseBean is Parcelable, and lint expects each Parcelable class to declare a CREATOR field; this
 * class declares none, so that check is silenced here.
 */
@SuppressLint("ParcelCreator")
public class VirtualHallImageInfo extends BaseBean {
    private String backGroundImg;
    private VirtualCurrentBean current;
    /** The images that every user may go live as (shared AR roles). */
    private List<VirtualCurrentBean> publicAr;
    public boolean allow = true;

    public String getBackGroundImg() {
        return backGroundImg;
    }

    public VirtualCurrentBean getCurrent() {
        return current;
    }

    public List<VirtualCurrentBean> getPublicAr() {
        return publicAr;
    }

    public void setBackGroundImg(String backGroundImg) {
        this.backGroundImg = backGroundImg;
    }

    public void setCurrent(VirtualCurrentBean current) {
        this.current = current;
    }

    @Override
    public String toString() {
        return "VirtualHallImageInfo{" +
                "backGroundImg='" + backGroundImg + '\'' +
                ", current=" + current +
                '}';
    }

}
