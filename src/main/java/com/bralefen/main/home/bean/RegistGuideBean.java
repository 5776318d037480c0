/*
 * A BaseBean that adds one url string and stores it in a Parcel after the fields written by
 * BaseBean.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class RegistGuideBean extends BaseBean {
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super.writeToParcel must run first because the Parcel constructor calls super(in) before
        // reading url; in any other order, url would be read from the parent's data.
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
    }

    public RegistGuideBean() {
    }

    protected RegistGuideBean(Parcel in) {
        super(in);
        this.url = in.readString();
    }

    public static final Parcelable.Creator<RegistGuideBean> CREATOR = new Parcelable.Creator<RegistGuideBean>() {
        @Override
        public RegistGuideBean createFromParcel(Parcel source) {
            return new RegistGuideBean(source);
        }

        @Override
        public RegistGuideBean[] newArray(int size) {
            return new RegistGuideBean[size];
        }
    };
}
