/*
 * Describes a whole layout: a version number, a list of per-seat details, a gift flag, and a
 * screen width ratio and height ratio. The details list travels as a typed list of
 * LayoutDetailsBean Parcelables, so unparceling rebuilds each entry through that class's CREATOR.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LayoutBean implements Parcelable {
    private long version;
    private List<LayoutDetailsBean> details;
    private boolean gift;
    private int screen_width_ratio;
    private int screen_height_ratio;

    public List<LayoutDetailsBean> getDetails() {
        return details;
    }

    public int getScreen_height_ratio() {
        return screen_height_ratio;
    }

    public int getScreen_width_ratio() {
        return screen_width_ratio;
    }

    public long getVersion() {
        return version;
    }

    public boolean isGift() {
        return gift;
    }

    public void setDetails(List<LayoutDetailsBean> details) {
        this.details = details;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Includes details, so the output prints each list entry's own toString and grows with the
        // number of entries.
        return "LayoutBean{" +
                "version=" + version +
                ", details=" + details +
                ", gift=" + gift +
                ", screen_width_ratio=" + screen_width_ratio +
                ", screen_height_ratio=" + screen_height_ratio +
                '}';
    }

    public LayoutBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gift is written last even though it is declared before the ratios; the constructor reads
        // in this same order: version, details, width ratio, height ratio, gift.
        dest.writeLong(this.version);
        // A null list is written with a -1 marker, and createTypedArrayList turns that back into
        // null, so details can still be null after unparceling.
        dest.writeTypedList(this.details);
        dest.writeInt(this.screen_width_ratio);
        dest.writeInt(this.screen_height_ratio);
        dest.writeByte(this.gift ? (byte) 1 : (byte) 0);
    }

    protected LayoutBean(Parcel in) {
        this.version = in.readLong();
        this.details = in.createTypedArrayList(LayoutDetailsBean.CREATOR);
        this.screen_width_ratio = in.readInt();
        this.screen_height_ratio = in.readInt();
        this.gift = in.readByte() != 0;
    }

    public static final Creator<LayoutBean> CREATOR = new Creator<LayoutBean>() {
        @Override
        public LayoutBean createFromParcel(Parcel source) {
            return new LayoutBean(source);
        }

        @Override
        public LayoutBean[] newArray(int size) {
            return new LayoutBean[size];
        }
    };
}
