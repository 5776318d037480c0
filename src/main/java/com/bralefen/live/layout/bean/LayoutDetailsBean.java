/*
 * Carries one seat of a link layout through a Parcel. writeToParcel writes the index, then x, y, w
 * and h, and CREATOR rebuilds the seat through the protected constructor, which reads the values
 * back in the same order.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One seat of a link layout: its index and its rectangle, in the units of the layout's screen
 * ratio (e.g. a 9:16 screen is 9 wide and 16 high).
 */
public class LayoutDetailsBean implements Parcelable {

    private int index;
    private float x;
    private float y;
    private float w;
    private float h;

    public LayoutDetailsBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel holds no field
     * names, so swapping two reads would silently put one float into another field.
     */
    protected LayoutDetailsBean(Parcel in) {
        index = in.readInt();
        x = in.readFloat();
        y = in.readFloat();
        w = in.readFloat();
        h = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(w);
        dest.writeFloat(h);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LayoutDetailsBean{" + index + ": " + x + "," + y + " " + w + "x" + h + "}";
    }

    public static final Creator<LayoutDetailsBean> CREATOR = new Creator<LayoutDetailsBean>() {
        @Override
        public LayoutDetailsBean createFromParcel(Parcel in) {
            return new LayoutDetailsBean(in);
        }

        @Override
        public LayoutDetailsBean[] newArray(int size) {
            return new LayoutDetailsBean[size];
        }
    };
}
