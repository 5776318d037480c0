/*
 * Holds a push with gift and user fields. parse reads giftid, giftPlatform, createdAt, sender and
 * receiver, and does nothing more when json is null. The fields type, text, time, isRead and
 * expire are not set by parse, but they travel through a Parcel together with the rest, in the
 * order both Parcel methods share.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushSayHelloBean extends BasePushMessage {
    public int type;
    public String text;
    public String giftid = "";
    public int giftPlatform;

    public long createdAt;

    public long time;//本地时间

    /**
     * Stays 0 unless a caller changes it; being parcelled, the value survives a Parcel round trip.
     */
    public int isRead = 0;

    public long expire;

    public String sender;

    public String receiver;

    public PushSayHelloBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // With a null json, giftid keeps its empty-string initial value and the other fields keep
        // their defaults.
        if (json != null) {
            giftid = json.optString("giftid");
            giftPlatform = json.optInt("giftPlatform");
            createdAt = json.optLong("createdAt");
            sender = json.optString("sender");//发送者uid
            receiver = json.optString("receiver");//接收者uid
        }
    }

    /**
     * Reads all ten fields in the same order writeToParcel writes them, after super(in); moving
     * any one of them shifts every field after it.
     */
    protected PushSayHelloBean(Parcel in) {
        super(in);
        giftid = in.readString();
        giftPlatform = in.readInt();
        createdAt = in.readLong();
        sender = in.readString();
        receiver = in.readString();
        isRead = in.readInt();
        expire = in.readLong();
        type = in.readInt();
        text = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(giftid);
        dest.writeInt(giftPlatform);
        dest.writeLong(createdAt);
        dest.writeString(sender);
        dest.writeString(receiver);
        dest.writeInt(isRead);
        dest.writeLong(expire);
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<PushSayHelloBean> CREATOR = new Parcelable.Creator<PushSayHelloBean>() {
        @Override
        public PushSayHelloBean createFromParcel(Parcel in) {
            return new PushSayHelloBean(in);
        }

        @Override
        public PushSayHelloBean[] newArray(int size) {
            return new PushSayHelloBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
