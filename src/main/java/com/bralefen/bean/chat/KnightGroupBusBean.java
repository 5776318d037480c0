/*
 * Club group state made of status, club id and name, end time, a member list and a display flag,
 * exposed read-only through KnightGroupBusBeanGetter. It is built with the no-arg constructor and
 * public fields, or restored from a Parcel; the nested Memeber type holds each member's uid and
 * avatar and is parcelled as a typed list.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class KnightGroupBusBean extends BaseBean implements KnightGroupBusBeanGetter {
    public int status;
    public String club_id;
    public String club_name;
    public long end_time;
    /**
     * Starts as an empty list, so a bean made with the no-arg constructor has a non-null list
     * until this field is replaced.
     */
    public List<Memeber> members = new ArrayList<>();
    public boolean display;

    public KnightGroupBusBean() {

    }

    /**
     * The write order is status, club_id, end_time, members, display, club_name, with club_name
     * last rather than next to club_id; the Parcel constructor mirrors this order, so both must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeString(this.club_id);
        dest.writeLong(this.end_time);
        dest.writeTypedList(this.members);
        // The flag is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.display ? (byte) 1 : (byte) 0);
        dest.writeString(this.club_name);

    }

    protected KnightGroupBusBean(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.club_id = in.readString();
        this.end_time = in.readLong();
        this.members = in.createTypedArrayList(Memeber.CREATOR);
        this.display = in.readByte() != 0;
        this.club_name = in.readString();
    }

    public static final Parcelable.Creator<KnightGroupBusBean> CREATOR = new Parcelable
            .Creator<KnightGroupBusBean>() {
        @Override
        public KnightGroupBusBean createFromParcel(Parcel source) {
            return new KnightGroupBusBean(source);
        }

        @Override
        public KnightGroupBusBean[] newArray(int size) {
            return new KnightGroupBusBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getClubId() {
        return club_id;
    }

    @Override
    public long getEndTime() {
        return end_time;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public List<Memeber> getMembers() {
        return members;
    }

    @Override
    public boolean isDisplay() {
        return display;
    }

    @Override
    public String getClubName() {
        return club_name;
    }

    public static class Memeber extends BaseBean {
        public String uid;
        public String avatar;

        public Memeber() {
        }

        /**
         * Each member writes the superclass data, then uid, then avatar, the same order the Parcel
         * constructor below reads.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(this.uid);
            dest.writeString(this.avatar);
        }

        protected Memeber(Parcel in) {
            super(in);

            this.uid = in.readString();
            this.avatar = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Memeber> CREATOR = new Parcelable.Creator<Memeber>() {
            @Override
            public Memeber createFromParcel(Parcel source) {
                return new Memeber(source);
            }

            @Override
            public Memeber[] newArray(int size) {
                return new Memeber[size];
            }
        };
    }
}
