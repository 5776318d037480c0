/*
 * Describes a room with an icon, id, name and member count, and copies them through a Parcel as
 * three strings followed by one long. The protected constructor, reached through CREATOR, reads
 * them back in that same sequence.
 */
package com.bralefen.bossclub.rank.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomInfoItem implements Parcelable {

    public String roomIcon;
    public String roomId;
    public String roomName;
    public long memberNum;





    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomIcon);
        dest.writeString(this.roomId);
        dest.writeString(this.roomName);
        dest.writeLong(this.memberNum);
    }

    public RoomInfoItem() {
    }

    /**
     * Order must match writeToParcel; swapping two readString calls would silently swap the values
     * rather than fail.
     */
    protected RoomInfoItem(Parcel in) {
        this.roomIcon = in.readString();
        this.roomId = in.readString();
        this.roomName = in.readString();
        this.memberNum = in.readLong();
    }

    public static final Creator<RoomInfoItem> CREATOR = new Creator<RoomInfoItem>() {
        @Override
        public RoomInfoItem createFromParcel(Parcel source) {
            return new RoomInfoItem(source);
        }

        @Override
        public RoomInfoItem[] newArray(int size) {
            return new RoomInfoItem[size];
        }
    };
}
