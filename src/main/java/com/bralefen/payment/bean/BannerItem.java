/*
 * Holds one banner's title, image and target and parcels them as three strings. writeToParcel and
 * the Parcel constructor must keep the same field order (title, image, target), because a Parcel
 * is read back by position, not by name. Adding a field means adding it at the same place on both
 * sides. toString prints all three fields.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * banner的item对象，包含了一张图片、目标跳转字段和一段文字
 */
public class BannerItem implements Parcelable {

    public String title;
    public String image;
    public String target;

    @Override
    public String toString() {
        return "BannerItem{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", target='" + target + '\'' +
                '}';
    }

    public BannerItem() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.target);
    }

    protected BannerItem(Parcel in) {
        this.title = in.readString();
        this.image = in.readString();
        this.target = in.readString();
    }

    public static final Parcelable.Creator<BannerItem> CREATOR = new Parcelable.Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel source) {
            return new BannerItem(source);
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };
}
