package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One piece a user has put on (mount, medal, border, chat background, mini card): its id and the
 * url of its picture.
 */
public class ActivityItemBean implements Parcelable {

    public String id;
    public String url;

    public ActivityItemBean() {
    }

    protected ActivityItemBean(Parcel in) {
        id = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<ActivityItemBean> CREATOR = new Parcelable.Creator<ActivityItemBean>() {
        @Override
        public ActivityItemBean createFromParcel(Parcel source) {
            return new ActivityItemBean(source);
        }

        @Override
        public ActivityItemBean[] newArray(int size) {
            return new ActivityItemBean[size];
        }
    };
}
