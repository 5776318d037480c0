/*
 * Carries a room's id, its author's uid and the per-user status list across parcels.
 * MiniProfileBean reads author and users from it for its role checks.
 */
package com.bralefen.dialog.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MiniRoomStatusBean implements Parcelable {
    public String roomid;
    public String author;
    public List<MiniUserStatusBean> users;

    public MiniRoomStatusBean() {
    }

    @Override
    public String toString() {
        return "MiniRoomStatusBean{" +
                "roomid='" + roomid + '\'' +
                ", auchor='" + author + '\'' +
                ", users=" + users +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomid);
        dest.writeString(this.author);
        // The list is written as a typed list and read back with MiniUserStatusBean.CREATOR, so
        // each element must be a MiniUserStatusBean. A null list round-trips as null, and an empty
        // one as an empty ArrayList.
        dest.writeTypedList(this.users);
    }

    protected MiniRoomStatusBean(Parcel in) {
        this.roomid = in.readString();
        this.author = in.readString();
        this.users = in.createTypedArrayList(MiniUserStatusBean.CREATOR);
    }

    public static final Creator<MiniRoomStatusBean> CREATOR = new Creator<MiniRoomStatusBean>() {
        public MiniRoomStatusBean createFromParcel(Parcel source) {
            return new MiniRoomStatusBean(source);
        }

        public MiniRoomStatusBean[] newArray(int size) {
            return new MiniRoomStatusBean[size];
        }
    };
}
