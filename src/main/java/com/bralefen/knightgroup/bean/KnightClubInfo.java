/*
 * A small club descriptor (id, name, level icon and icon colour) that implements Parcelable
 * directly, so it carries no superclass state. The four fields are written and read in the same
 * order.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KnightClubInfo implements Parcelable {

    public int clubId;
    public String clubName;
    public String levelIcon;
    /**
     * Kept as a string, so no colour parsing happens here.
     */
    public String levelIconColor;

    public KnightClubInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first and the three strings follow. The constructor reads them with readInt
        // and then readString in this exact sequence.
        dest.writeInt(this.clubId);
        dest.writeString(this.clubName);
        dest.writeString(this.levelIcon);
        dest.writeString(this.levelIconColor);
    }

    protected KnightClubInfo(Parcel in) {
        this.clubId = in.readInt();
        this.clubName = in.readString();
        this.levelIcon = in.readString();
        this.levelIconColor = in.readString();
    }

    public static final Creator<KnightClubInfo> CREATOR = new Creator<KnightClubInfo>() {
        @Override
        public KnightClubInfo createFromParcel(Parcel source) {
            return new KnightClubInfo(source);
        }

        @Override
        public KnightClubInfo[] newArray(int size) {
            return new KnightClubInfo[size];
        }
    };
}
