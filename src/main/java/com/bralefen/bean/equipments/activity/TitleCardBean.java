package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The title card a user wears; url is its picture, empty when none.
 */
public class TitleCardBean extends ActivityItemBean {

    public TitleCardBean() {
    }

    protected TitleCardBean(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TitleCardBean> CREATOR = new Parcelable.Creator<TitleCardBean>() {
        @Override
        public TitleCardBean createFromParcel(Parcel source) {
            return new TitleCardBean(source);
        }

        @Override
        public TitleCardBean[] newArray(int size) {
            return new TitleCardBean[size];
        }
    };
}
