/*
 * Top-level nearby discovery payload: layout names, a title, the grouped feed sections and a
 * paging offset. more() reads the paging flag from the small section, and wash() passes a list of
 * author ids down to the sections so they can drop matching items.
 */
package com.bralefen.nearby.explore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NearbyDiscoveryEntity implements Parcelable {

    public List<String> layout;
    public String title;
    public NearbyFeedsEntity feeds;
    public String offset;

    public NearbyDiscoveryEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean more() {
        // Returns false when either feeds or feeds.small is missing, so a partial payload reads as
        // "no more pages".
        return feeds != null && feeds.small != null ? feeds.small.more : false;
    }

    public void wash(List<String> list) {
        // Requires feeds to be set; the filtering rules live in NearbyFeedsEntity.wash.
        feeds.wash(list);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.layout);
        dest.writeString(this.title);
        // The field order here (layout, title, feeds, offset) must match the read order in the
        // Parcel constructor.
        dest.writeParcelable(this.feeds, flags);
        dest.writeString(this.offset);
    }

    protected NearbyDiscoveryEntity(Parcel in) {
        this.layout = in.createStringArrayList();
        this.title = in.readString();
        this.feeds = in.readParcelable(NearbyFeedsEntity.class.getClassLoader());
        this.offset = in.readString();
    }

    public static final Creator<NearbyDiscoveryEntity> CREATOR = new Creator<NearbyDiscoveryEntity>() {
        @Override
        public NearbyDiscoveryEntity createFromParcel(Parcel source) {
            return new NearbyDiscoveryEntity(source);
        }

        @Override
        public NearbyDiscoveryEntity[] newArray(int size) {
            return new NearbyDiscoveryEntity[size];
        }
    };
}
