package com.bralefen.gift.notice.announcement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The announcement an anchor pins in a live room (room_notice): the room and its anchor, the
 * text, its version, and what happened to it (updated, deleted, or forbidden by review).
 */
public class LiveAnnouncement implements Parcelable {

    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_DELETE = 2;
    public static final int TYPE_FORBIDDEN = 3;

    public String liveid;
    public String authorid;
    public int type;
    public String notice;
    public int version;

    public LiveAnnouncement() {
    }

    /** The announcement was taken down by review and must not be shown. */
    public boolean isForbidden() {
        return type == TYPE_FORBIDDEN;
    }

    protected LiveAnnouncement(Parcel in) {
        liveid = in.readString();
        authorid = in.readString();
        type = in.readInt();
        notice = in.readString();
        version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveid);
        dest.writeString(authorid);
        dest.writeInt(type);
        dest.writeString(notice);
        dest.writeInt(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveAnnouncement> CREATOR = new Creator<LiveAnnouncement>() {
        @Override
        public LiveAnnouncement createFromParcel(Parcel in) {
            return new LiveAnnouncement(in);
        }

        @Override
        public LiveAnnouncement[] newArray(int size) {
            return new LiveAnnouncement[size];
        }
    };
}
