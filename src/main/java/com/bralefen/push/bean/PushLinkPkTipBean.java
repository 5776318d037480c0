/*
 * Push message with two text fields read from JSON after the base fields and copied through a
 * Parcel in that same order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushLinkPkTipBean extends BasePushMessage {

    public String pkNum;
    public String pkTip;

    public PushLinkPkTipBean() {

    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // pkNum is kept as the string received; a missing key gives an empty string for either
        // field.
        pkNum = json.optString("pkNum");
        pkTip = json.optString("pkTip");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pkNum);
        dest.writeString(this.pkTip);
    }

    /**
     * Reads base fields first, then pkNum and pkTip, mirroring writeToParcel.
     */
    protected PushLinkPkTipBean(Parcel in) {
        super(in);
        this.pkNum = in.readString();
        this.pkTip = in.readString();
    }

    public static final Parcelable.Creator<PushLinkPkTipBean> CREATOR = new Parcelable.Creator<PushLinkPkTipBean>() {
        @Override
        public PushLinkPkTipBean createFromParcel(Parcel source) {
            return new PushLinkPkTipBean(source);
        }

        @Override
        public PushLinkPkTipBean[] newArray(int size) {
            return new PushLinkPkTipBean[size];
        }
    };
}
