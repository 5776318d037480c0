/*
 * Parcelable wrapper around a single list of feed items. writeToParcel and the Parcel constructor
 * handle that one field in the same way, and CREATOR rebuilds instances from a parcel.
 */
package com.bralefen.nearby.explore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import java.util.List;

public class NearbyBig implements Parcelable {

    public List<BaseFeed> feeds;

    public NearbyBig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.feeds);
    }

    protected NearbyBig(Parcel in) {
        // Items are rebuilt with BaseFeed.CREATOR. A list written as null reads back as null, not
        // as an empty list.
        this.feeds = in.createTypedArrayList(BaseFeed.CREATOR);
    }

    public static final Creator<NearbyBig> CREATOR = new Creator<NearbyBig>() {
        @Override
        public NearbyBig createFromParcel(Parcel source) {
            return new NearbyBig(source);
        }

        @Override
        public NearbyBig[] newArray(int size) {
            return new NearbyBig[size];
        }
    };
}
