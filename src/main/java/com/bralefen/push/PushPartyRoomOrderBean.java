/*
 * Holds an order push: parse fills the base fields, then reads each order field from the JSON key
 * of the same name, and the bean travels as a Parcelable. writeToParcel and the Parcel constructor
 * keep all twelve fields in one order after the base fields, so a change to one must be made to
 * the other.
 */
package com.bralefen.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class PushPartyRoomOrderBean extends BasePushMessage {
    public String orderid;
    public String uid;
    public String nickname;
    public String avatar;
    public String guest;
    public int price;
    public String notice;
    public int duration;
    public String addtime;
    public long endTime;
    public String url;
    public String traceid;

    @Override
    public void parse(JSONObject data) {
        // The base fields come first. data must be non-null because the opt calls run on it
        // directly; missing keys give empty strings and 0 rather than exceptions.
        super.parse(data);
        orderid = data.optString("orderid");
        uid = data.optString("uid");
        nickname = data.optString("nickname");
        avatar = data.optString("avatar");
        guest = data.optString("guest");
        price = data.optInt("price");
        notice = data.optString("notice");
        duration = data.optInt("duration");
        // addtime stays a string, while endTime is read as a long from the camel-case key endTime.
        addtime = data.optString("addtime");
        endTime = data.optLong("endTime");
        url = data.optString("url");
        traceid = data.optString("traceid");
    }


    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.orderid);
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.guest);
        dest.writeInt(this.price);
        dest.writeString(this.notice);
        dest.writeInt(this.duration);
        dest.writeString(this.addtime);
        dest.writeLong(this.endTime);
        dest.writeString(this.url);
        dest.writeString(this.traceid);
    }


    public PushPartyRoomOrderBean() {
    }

    /**
     * Mirrors writeToParcel; reading one field out of order would shift every field after it.
     */
    protected PushPartyRoomOrderBean(Parcel in) {
        super(in);
        this.orderid = in.readString();
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.guest = in.readString();
        this.price = in.readInt();
        this.notice = in.readString();
        this.duration = in.readInt();
        this.addtime = in.readString();
        this.endTime = in.readLong();
        this.url = in.readString();
        this.traceid = in.readString();
    }

    /**
     * Lets Android rebuild the bean from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<PushPartyRoomOrderBean> CREATOR = new Parcelable.Creator<PushPartyRoomOrderBean>() {
        public PushPartyRoomOrderBean createFromParcel(Parcel source) {
            return new PushPartyRoomOrderBean(source);
        }

        public PushPartyRoomOrderBean[] newArray(int size) {
            return new PushPartyRoomOrderBean[size];
        }
    };
}
