/*
 * Parcelable club summary holding an id, level, member count and icon. The constructor reads
 * clubId, clubLevel, clubMembers and icon in the order writeToParcel writes them. The two ints sit
 * side by side, so swapping them on one side alone would exchange level and member count without
 * any error.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KnightGroupInfo implements Parcelable {

    public String clubId;
    public int clubLevel;
    public int clubMembers;
    public String icon;

    /**
     * There is no public constructor, so instances come from CREATOR.
     */
    protected KnightGroupInfo(Parcel in) {
        clubId = in.readString();
        clubLevel = in.readInt();
        clubMembers = in.readInt();
        icon = in.readString();
    }

    public static final Creator<KnightGroupInfo> CREATOR = new Creator<KnightGroupInfo>() {
        @Override
        public KnightGroupInfo createFromParcel(Parcel in) {
            return new KnightGroupInfo(in);
        }

        @Override
        public KnightGroupInfo[] newArray(int size) {
            return new KnightGroupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clubId);
        dest.writeInt(clubLevel);
        dest.writeInt(clubMembers);
        dest.writeString(icon);
    }
}
