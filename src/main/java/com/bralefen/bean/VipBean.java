/*
 * Holds an anchor ID, an alert text and a poster URL for a VIP entry notice, and parcels the three
 * strings in that order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VipBean implements Parcelable {
    public String AnchorID;	//主播ID
    public String AlertText;	//提示语
    public String PosterURL;	//提醒入场的vip头像

    public VipBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.AnchorID);
        dest.writeString(this.AlertText);
        dest.writeString(this.PosterURL);
    }

    /**
     * Reads AnchorID, AlertText and PosterURL in the order writeToParcel writes them, since all
     * three are strings and a swap would go unnoticed.
     */
    protected VipBean(Parcel in) {
        this.AnchorID = in.readString();
        this.AlertText = in.readString();
        this.PosterURL = in.readString();
    }

    public static final Parcelable.Creator<VipBean> CREATOR = new Parcelable.Creator<VipBean>() {
        @Override
        public VipBean createFromParcel(Parcel source) {
            return new VipBean(source);
        }

        @Override
        public VipBean[] newArray(int size) {
            return new VipBean[size];
        }
    };
}
