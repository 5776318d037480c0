/*
 * One team entry with a club id, name and icon, parcelled as an int followed by two strings.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupHallTeamItem implements Parcelable {
    public int clubId;
    public String clubName;
    public String icon;

    public GroupHallTeamItem() {
    }

    protected GroupHallTeamItem(Parcel in) {
        // The read order must mirror writeToParcel: clubId, then clubName, then icon.
        clubId = in.readInt();
        clubName = in.readString();
        icon = in.readString();
    }

    public static final Creator<GroupHallTeamItem> CREATOR = new Creator<GroupHallTeamItem>() {
        @Override
        public GroupHallTeamItem createFromParcel(Parcel in) {
            return new GroupHallTeamItem(in);
        }

        @Override
        public GroupHallTeamItem[] newArray(int size) {
            return new GroupHallTeamItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clubId);
        dest.writeString(clubName);
        dest.writeString(icon);
    }
}
