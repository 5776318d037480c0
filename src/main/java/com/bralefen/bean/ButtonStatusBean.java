/*
 * Holds two button-state strings and a version number, and moves them across Android Parcels in
 * the order otherButton, shopButton, version.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 按钮状态：{ 其它 Button } { 购物 Button }
 */
public class ButtonStatusBean implements Parcelable {

    // 是否显示
    public String otherButton;
    public String shopButton;

    // 版本Version 查询
    public long version;

    public ButtonStatusBean() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; null strings are written and read back as null.
        dest.writeString(this.otherButton);
        dest.writeString(this.shopButton);
        dest.writeLong(this.version);
    }

    protected ButtonStatusBean(Parcel in) {
        this.otherButton = in.readString();
        this.shopButton = in.readString();
        this.version = in.readLong();
    }

    public static final Creator<ButtonStatusBean> CREATOR = new Creator<ButtonStatusBean>() {
        @Override
        public ButtonStatusBean createFromParcel(Parcel source) {
            return new ButtonStatusBean(source);
        }

        @Override
        public ButtonStatusBean[] newArray(int size) {
            return new ButtonStatusBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
