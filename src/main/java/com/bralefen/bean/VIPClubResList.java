/*
 * Wraps a list of VIPClubRes and parcels it as a typed list.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VIPClubResList implements Parcelable {
    public List<VIPClubRes> vip_club;

    @Override
    public String toString() {
        return "VIPClubResList{" +
                "vip_club=" + vip_club +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.vip_club);
    }

    protected VIPClubResList(Parcel in) {
        // Rebuilds each element through VIPClubRes.CREATOR. A list written as null comes back as
        // null rather than empty.
        this.vip_club = in.createTypedArrayList(VIPClubRes.CREATOR);
    }

    public static final Creator<VIPClubResList> CREATOR = new Creator<VIPClubResList>() {
        @Override
        public VIPClubResList createFromParcel(Parcel source) {
            return new VIPClubResList(source);
        }

        @Override
        public VIPClubResList[] newArray(int size) {
            return new VIPClubResList[size];
        }
    };
}
