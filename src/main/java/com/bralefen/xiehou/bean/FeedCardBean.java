/*
 * One card in the swipe stack: a feed paired with its author, plus a type, a creation time, a
 * relay object and a notified flag. It is parceled in declaration order. feed, author and relay go
 * through writeParcelable, so a null one comes back as null. The adapter uses only feed and
 * author, and it needs author to be non-null.
 */
package com.bralefen.xiehou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.Relay;

public class FeedCardBean implements Parcelable {
    public FeedBean feed;
    public AuchorInfoBean author;
    public int type;
    public String creatime;
    public Relay relay;
    /**
     * Parceled as one byte; any non-zero byte reads back as true.
     */
    public boolean isNotified;//是否已通知过

    public FeedCardBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.feed, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.type);
        dest.writeString(this.creatime);
        dest.writeParcelable(this.relay, flags);
        dest.writeByte(this.isNotified ? (byte) 1 : (byte) 0);
    }

    protected FeedCardBean(Parcel in) {
        this.feed = in.readParcelable(FeedBean.class.getClassLoader());
        // Each nested read passes its own class's loader so the matching CREATOR is found.
        this.author = in.readParcelable(AuchorInfoBean.class.getClassLoader());
        this.type = in.readInt();
        this.creatime = in.readString();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.isNotified = in.readByte() != 0;
    }

    public static final Creator<FeedCardBean> CREATOR = new Creator<FeedCardBean>() {
        @Override
        public FeedCardBean createFromParcel(Parcel source) {
            return new FeedCardBean(source);
        }

        @Override
        public FeedCardBean[] newArray(int size) {
            return new FeedCardBean[size];
        }
    };
}
