/*
 * Holds one width and height pair for a shared video and parcels it as two ints, width first.
 */
package com.bralefen.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareSize implements Parcelable {
    public int width;
    public int height;

    /**
     * Leaves width and height at 0 until assigned; toExtendsStr in ShareHJBean writes them out as
     * they are.
     */
    public ShareSize() {
    }

    public ShareSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Must read width then height, the order writeToParcel writes them, or the two values swap.
     */
    protected ShareSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<ShareSize> CREATOR = new Parcelable.Creator<ShareSize>() {
        @Override
        public ShareSize createFromParcel(Parcel source) {
            return new ShareSize(source);
        }

        @Override
        public ShareSize[] newArray(int size) {
            return new ShareSize[size];
        }
    };

    @Override
    public String toString() {
        return "ShareSize{" +
               "width=" + width +
               ", height=" + height +
               '}';
    }
}
