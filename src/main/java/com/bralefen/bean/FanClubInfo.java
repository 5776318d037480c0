/*
 * Club summary (id, member count, level, icon) passed through an Android Parcel. The protected
 * constructor reads club_id, members, level and icon in exactly the order writeToParcel writes
 * them, so a new field must go at the same position in both.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FanClubInfo implements Parcelable {
    public String club_id;
    public int members;
    public String level;
    public String icon;

    /**
     * There is no public constructor, so code outside the package and subclasses gets instances
     * only through CREATOR.
     */
    protected FanClubInfo(Parcel in) {
        club_id = in.readString();
        members = in.readInt();
        level = in.readString();
        icon = in.readString();
    }

    public static final Creator<FanClubInfo> CREATOR = new Creator<FanClubInfo>() {
        @Override
        public FanClubInfo createFromParcel(Parcel in) {
            return new FanClubInfo(in);
        }

        @Override
        public FanClubInfo[] newArray(int size) {
            return new FanClubInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(club_id);
        dest.writeInt(members);
        dest.writeString(level);
        dest.writeString(icon);
    }
}
