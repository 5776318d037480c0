/*
 * Carries three strings (url, type and text) and moves them through an Android Parcel.
 * writeToParcel and the Parcel constructor use the same order, url then type then text, which lets
 * the CREATOR rebuild an equal object.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalShareAwardsEventBean implements Parcelable {

    public String url;
    public String type;
    public String text;

    /**
     * Leaves every field null so callers can fill the public fields directly.
     */
    public GlobalShareAwardsEventBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.text);
    }

    protected GlobalShareAwardsEventBean(Parcel in) {
        this.url = in.readString();
        this.type = in.readString();
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GlobalShareAwardsEventBean> CREATOR = new Creator<GlobalShareAwardsEventBean>() {
        @Override
        public GlobalShareAwardsEventBean createFromParcel(Parcel source) {
            return new GlobalShareAwardsEventBean(source);
        }

        @Override
        public GlobalShareAwardsEventBean[] newArray(int size) {
            return new GlobalShareAwardsEventBean[size];
        }
    };
}
