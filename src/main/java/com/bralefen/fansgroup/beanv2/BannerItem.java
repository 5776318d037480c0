/*
 * Describes one banner entry by its title, image and target strings; ClubCardData keeps lists of
 * these in its banner and purchase_intro fields and rebuilds them with CREATOR. toString prints
 * all three values, and the Parcel order title, image, target must stay the same in writer and
 * reader.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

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

    /**
     * Any of the three strings may be null; Parcel writes null strings as null and readString
     * returns them as null.
     */
    public BannerItem() {
    }

    protected BannerItem(Parcel in) {
        this.title = in.readString();
        this.image = in.readString();
        this.target = in.readString();
    }

    public static final Creator<BannerItem> CREATOR = new Creator<BannerItem>() {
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
