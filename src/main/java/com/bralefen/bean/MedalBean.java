/*
 * Pairs a medal with its kind and carries both through a Parcel, kind first, then medal.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MedalBean implements Parcelable {
    public String kind;
    public String medal;

    public MedalBean(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kind);
        dest.writeString(this.medal);
    }

    /**
     * Sets both fields at once; the no-argument constructor above leaves both null for callers
     * that assign them later.
     */
    public MedalBean(String kind, String medal) {
        this.kind = kind;
        this.medal = medal;
    }

    protected MedalBean(Parcel in) {
        this.kind = in.readString();
        this.medal = in.readString();
    }

    public static final Parcelable.Creator<MedalBean> CREATOR = new Parcelable.Creator<MedalBean>() {
        @Override
        public MedalBean createFromParcel(Parcel source) {
            return new MedalBean(source);
        }

        @Override
        public MedalBean[] newArray(int size) {
            return new MedalBean[size];
        }
    };
}
