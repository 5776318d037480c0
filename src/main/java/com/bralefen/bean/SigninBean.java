/*
 * Holds a sign-in result with two flags and a day total, and sends it through a Parcel as two
 * bytes and an int.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SigninBean implements Parcelable {

    public boolean status;
    public boolean openGift;
    public int totaldays;

    public SigninBean() {
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SigninBean{");
        sb.append("status=").append(status);
        sb.append(", openGift=").append(openGift);
        sb.append(", totaldays=").append(totaldays);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as byte 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeByte(this.openGift ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totaldays);
    }

    /**
     * Reads status, openGift and then totaldays, matching the write order; a Parcel holds no field
     * names, so the order alone decides which value lands where.
     */
    protected SigninBean(Parcel in) {
        this.status = in.readByte() != 0;
        this.openGift = in.readByte() != 0;
        this.totaldays = in.readInt();
    }

    public static final Creator<SigninBean> CREATOR = new Creator<SigninBean>() {
        @Override
        public SigninBean createFromParcel(Parcel source) {
            return new SigninBean(source);
        }

        @Override
        public SigninBean[] newArray(int size) {
            return new SigninBean[size];
        }
    };
}
