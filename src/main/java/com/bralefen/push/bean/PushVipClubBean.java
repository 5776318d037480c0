/*
 * Holds a VIP club push: parse copies its string and int fields from JSON and hands the nested
 * vip_club object to VIPClubInfo.parseJson, and the class is Parcelable. writeToParcel writes the
 * base class data and then seven fields in a fixed order, which the Parcel constructor reads back
 * in the same order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.VIPClubInfo;

import org.json.JSONObject;

public class PushVipClubBean extends BasePushMessage {
    public String up_content;
    public String privilege;
    public String uid;
    public String video_url;
    public String res_id;
    public int share_style;
    public VIPClubInfo vip_club;


    @Override
    public void parse(JSONObject object) {
        // Missing keys give empty strings from optString and 0 from optInt.
        this.up_content = object.optString("up_content");
        this.privilege = object.optString("privilege");
        this.uid = object.optString("uid");
        this.video_url = object.optString("video_url");
        this.res_id = object.optString("res_id");
        this.share_style = object.optInt("share_style");
        this.vip_club = VIPClubInfo.parseJson(object.optJSONObject("vip_club"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.up_content);
        dest.writeString(this.privilege);
        dest.writeString(this.uid);
        dest.writeString(this.video_url);
        dest.writeString(this.res_id);
        dest.writeInt(this.share_style);
        // The nested club info goes in as a Parcelable, so VIPClubInfo must itself be Parcelable;
        // it is written with the same flags.
        dest.writeParcelable(this.vip_club, flags);
    }

    public void readFromParcel(Parcel source) {
        this.up_content = source.readString();
        this.privilege = source.readString();
        this.uid = source.readString();
        this.video_url = source.readString();
        this.res_id = source.readString();
        this.share_style = source.readInt();
        // The class loader of VIPClubInfo lets readParcelable locate that type when unpacking it.
        this.vip_club = source.readParcelable(VIPClubInfo.class.getClassLoader());
    }

    public PushVipClubBean() {
    }

    protected PushVipClubBean(Parcel in) {
        // The base class reads its data first, matching writeToParcel, which calls super before
        // writing the subclass fields.
        super(in);
        this.up_content = in.readString();
        this.privilege = in.readString();
        this.uid = in.readString();
        this.video_url = in.readString();
        this.res_id = in.readString();
        this.share_style = in.readInt();
        this.vip_club = in.readParcelable(VIPClubInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushVipClubBean> CREATOR = new Parcelable.Creator<PushVipClubBean>() {
        @Override
        public PushVipClubBean createFromParcel(Parcel source) {
            return new PushVipClubBean(source);
        }

        @Override
        public PushVipClubBean[] newArray(int size) {
            return new PushVipClubBean[size];
        }
    };
}
