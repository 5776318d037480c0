/*
 * Carries a title name, a title link and two AuchorBean parties, sender and receiver, and moves
 * them across Android parcels. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class GiftTitleBean implements Parcelable {
    public String title_name;
    public String title_link;
    public AuchorBean title_sender;
    public AuchorBean title_receiver;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title_name);
        dest.writeString(this.title_link);
        dest.writeParcelable(this.title_sender, flags);
        dest.writeParcelable(this.title_receiver, flags);
    }

    /**
     * This Parcel constructor is the only one, so instances come from CREATOR; each AuchorBean is
     * read with its class loader and comes back null if null was written.
     */
    protected GiftTitleBean(Parcel in) {
        this.title_name = in.readString();
        this.title_link = in.readString();
        this.title_sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title_receiver = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<GiftTitleBean> CREATOR = new Creator<GiftTitleBean>() {
        @Override
        public GiftTitleBean createFromParcel(Parcel source) {
            return new GiftTitleBean(source);
        }

        @Override
        public GiftTitleBean[] newArray(int size) {
            return new GiftTitleBean[size];
        }
    };
}
