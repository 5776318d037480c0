/*
 * Bundles a gift id, a title bean and a GiftPictorialBean collection into one parcelable bean.
 * writeToParcel writes them in a fixed order, and the Parcel constructor reads them back in that
 * same order.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class GiftPictorialTitleBean extends BaseBean {
    public String giftid;
    public GiftTitleBean title;
    public GiftPictorialBean collection;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no field names, so the constructor must read giftid, then title, then
        // collection; writeParcelable also stores each nested class name and accepts null.
        dest.writeString(this.giftid);
        dest.writeParcelable(this.title, flags);
        dest.writeParcelable(this.collection, flags);
    }

    protected GiftPictorialTitleBean(Parcel in) {
        this.giftid = in.readString();
        this.title = in.readParcelable(GiftTitleBean.class.getClassLoader());
        this.collection = in.readParcelable(GiftPictorialBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<GiftPictorialTitleBean> CREATOR = new Parcelable.Creator<GiftPictorialTitleBean>() {
        @Override
        public GiftPictorialTitleBean createFromParcel(Parcel source) {
            return new GiftPictorialTitleBean(source);
        }

        @Override
        public GiftPictorialTitleBean[] newArray(int size) {
            return new GiftPictorialTitleBean[size];
        }
    };
}
