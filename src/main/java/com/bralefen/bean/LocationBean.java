/*
 * Wraps one location string and passes it through a Parcel as a single string.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationBean implements Parcelable {
    public String location;

    /**
     * There is no no-argument constructor, so a LocationBean is built either from a location
     * string or from a Parcel.
     */
    public LocationBean(String location1){
        location = location1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.location);
    }

    protected LocationBean(Parcel in) {
        this.location = in.readString();
    }

    public static final Parcelable.Creator<LocationBean> CREATOR = new Parcelable.Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel source) {
            return new LocationBean(source);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
