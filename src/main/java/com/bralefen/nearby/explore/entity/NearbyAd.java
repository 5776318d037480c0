/*
 * Parcelable wrapper around a single list of feed items. writeToParcel and the Parcel constructor
 * handle that one field in the same way, and CREATOR rebuilds instances from a parcel.
 */
package com.bralefen.nearby.explore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import java.util.List;

public class NearbyAd implements Parcelable {

    public List<BaseFeed> feeds;

    public NearbyAd() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.feeds);
    }

    protected NearbyAd(Parcel in) {
        // Items are rebuilt with BaseFeed.CREATOR. A list written as null reads back as null, not
        // as an empty list.
        this.feeds = in.createTypedArrayList(BaseFeed.CREATOR);
    }

    public static final Creator<NearbyAd> CREATOR = new Creator<NearbyAd>() {
        @Override
        public NearbyAd createFromParcel(Parcel source) {
            return new NearbyAd(source);
        }

        @Override
        public NearbyAd[] newArray(int size) {
            return new NearbyAd[size];
        }
    };
}
