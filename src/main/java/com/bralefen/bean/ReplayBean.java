/*
 * Holds one replay item with its media links, texts, counters and like and dislike state, and
 * carries it through a Parcel after BaseBean's own data. writeToParcel and the protected Parcel
 * constructor list the fields in one shared order and encode the two booleans as bytes. toString
 * builds a debug string from the fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ReplayBean extends BaseBean{

    public String replayid;
    public String m3u8;
    public String subtitle;
    public String subtitle_index;
    public String content;
    public String image;
    public String selfie;
    public int watches;
    public int praises;
    public int duration;
    public String playtime;
    public String location;

    /**
     * likes and dislikes are strings, unlike the int counters above, so they go through
     * writeString and readString rather than the int calls.
     */
    public String likes;
    public String dislikes;
    public boolean isliked;
    public boolean isdisliked;
    public int replies ;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReplayBean{");
        sb.append("replayid='").append(replayid).append('\'');
        sb.append(", m3u8='").append(m3u8).append('\'');
        sb.append(", subtitle='").append(subtitle).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", image='").append(image).append('\'');
        sb.append(", selfie='").append(selfie).append('\'');
        sb.append(", watches=").append(watches);
        sb.append(", praises=").append(praises);
        sb.append(", duration=").append(duration);
        sb.append(", playtime='").append(playtime).append('\'');
        sb.append(", location='").append(location).append('\'');
        sb.append(", likes='").append(likes).append('\'');
        sb.append(", dislikes='").append(dislikes).append('\'');
        sb.append(", isliked=").append(isliked);
        sb.append(", isdisliked=").append(isdisliked);
        sb.append('}');
        return sb.toString();
    }

    public ReplayBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's fields are written first and read first by super(in); keeping that order is
        // what lets the subclass fields land in the right slots.
        super.writeToParcel(dest, flags);
        dest.writeString(this.replayid);
        dest.writeString(this.m3u8);
        dest.writeString(this.subtitle);
        dest.writeString(this.subtitle_index);
        dest.writeString(this.content);
        dest.writeString(this.image);
        dest.writeString(this.selfie);
        dest.writeInt(this.watches);
        dest.writeInt(this.praises);
        dest.writeInt(this.duration);
        dest.writeString(this.playtime);
        dest.writeString(this.location);
        dest.writeString(this.likes);
        dest.writeString(this.dislikes);
        // Each flag is stored as byte 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isliked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isdisliked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.replies);
    }

    /**
     * Reads in writeToParcel's order; inserting a field on one side only would make every later
     * read pick up the wrong slot, for example an int read where a string was written.
     */
    protected ReplayBean(Parcel in) {
        super(in);
        this.replayid = in.readString();
        this.m3u8 = in.readString();
        this.subtitle = in.readString();
        this.subtitle_index = in.readString();
        this.content = in.readString();
        this.image = in.readString();
        this.selfie = in.readString();
        this.watches = in.readInt();
        this.praises = in.readInt();
        this.duration = in.readInt();
        this.playtime = in.readString();
        this.location = in.readString();
        this.likes = in.readString();
        this.dislikes = in.readString();
        this.isliked = in.readByte() != 0;
        this.isdisliked = in.readByte() != 0;
        this.replies = in.readInt();
    }

    public static final Creator<ReplayBean> CREATOR = new Creator<ReplayBean>() {
        @Override
        public ReplayBean createFromParcel(Parcel source) {
            return new ReplayBean(source);
        }

        @Override
        public ReplayBean[] newArray(int size) {
            return new ReplayBean[size];
        }
    };
}
