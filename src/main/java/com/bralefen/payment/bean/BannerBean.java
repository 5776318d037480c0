/*
 * Carries a list of BannerItem cards from the server and passes it between Android components as a
 * Parcelable. writeToParcel lets BaseBean write its fields first and then writes the list. The
 * Parcel constructor reads them back in that same order through BaseBean and BannerItem.CREATOR,
 * so a change on one side must be made on the other.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 后台返回的banner列表
 */
public class BannerBean extends BaseBean {
    public List<BannerItem> cards;

    public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };

    public BannerBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(cards);
    }

    protected BannerBean(Parcel in) {
        super(in);
        this.cards = in.createTypedArrayList(BannerItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
