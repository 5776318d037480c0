/*
 * One befall entry with a status, a live id and nested club and user info, made Parcelable so it
 * can travel inside GroupHallBefall lists.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupHallBefallItem implements Parcelable {
    public int status;
    public String liveId;
    public KnightClubInfo clubInfo;
    public KnightUserInfo userInfo;

    public GroupHallBefallItem() {
    }

    protected GroupHallBefallItem(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them (status, liveId, club info,
        // user info). Changing one side without the other would shift every later field.
        status = in.readInt();
        liveId = in.readString();
        // Nested objects are read with their own class loaders, matching writeParcelable, which
        // records the class name ahead of the data.
        clubInfo = in.readParcelable(KnightClubInfo.class.getClassLoader());
        userInfo = in.readParcelable(KnightUserInfo.class.getClassLoader());
    }

    public static final Creator<GroupHallBefallItem> CREATOR = new Creator<GroupHallBefallItem>() {
        @Override
        public GroupHallBefallItem createFromParcel(Parcel in) {
            return new GroupHallBefallItem(in);
        }

        @Override
        public GroupHallBefallItem[] newArray(int size) {
            return new GroupHallBefallItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(liveId);
        dest.writeParcelable(clubInfo, flags);
        dest.writeParcelable(userInfo, flags);
    }
}
