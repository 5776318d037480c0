/*
 * Parcelable pair of admin and type strings, written and read in that order.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldControlItemBean implements Parcelable {

    public String admin;
    public String type;

    /**
     * The no-argument constructor leaves both fields null for callers that fill them in directly.
     */
    public FieldControlItemBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.admin);
        dest.writeString(this.type);
    }

    /**
     * Reads admin before type, mirroring writeToParcel, so the two strings cannot swap.
     */
    protected FieldControlItemBean(Parcel in) {
        this.admin = in.readString();
        this.type = in.readString();
    }

    public static final Creator<FieldControlItemBean> CREATOR = new Creator<FieldControlItemBean>() {
        @Override
        public FieldControlItemBean createFromParcel(Parcel source) {
            return new FieldControlItemBean(source);
        }

        @Override
        public FieldControlItemBean[] newArray(int size) {
            return new FieldControlItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
