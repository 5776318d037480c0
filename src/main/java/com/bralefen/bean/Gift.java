/*
 * A description and the list of AuchorBean users tied to it, parcelable with the list written
 * before the text.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Gift implements Parcelable {
    public String desc;
    public List<AuchorBean> users;

    protected Gift(Parcel in) {
        // createTypedArrayList rebuilds each element with AuchorBean.CREATOR, so the list must be
        // written with writeTypedList, and users comes first on both sides even though desc is
        // declared first.
        users = in.createTypedArrayList(AuchorBean.CREATOR);
        desc = in.readString();
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(users);
        dest.writeString(desc);
    }
}
