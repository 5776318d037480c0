/*
 * Parcelable feed list together with a flag that NearbyDiscoveryEntity.more() reads. The list is
 * parceled first and the flag second, and the constructor reads them back in that same order.
 */
package com.bralefen.nearby.explore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import java.util.List;

public class NearbySmall implements Parcelable {

    public List<BaseFeed> feeds;
    public boolean more;

    public NearbySmall() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.feeds);
        // Parcel has no boolean write here, so the flag goes out as a byte: 1 for true and 0 for
        // false.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected NearbySmall(Parcel in) {
        this.feeds = in.createTypedArrayList(BaseFeed.CREATOR);
        // Any nonzero byte reads back as true.
        this.more = in.readByte() != 0;
    }

    public static final Creator<NearbySmall> CREATOR = new Creator<NearbySmall>() {
        @Override
        public NearbySmall createFromParcel(Parcel source) {
            return new NearbySmall(source);
        }

        @Override
        public NearbySmall[] newArray(int size) {
            return new NearbySmall[size];
        }
    };
}
