/*
 * Holds a user's verification details: credentials, type, real name, status, error text and an
 * official flag. It is parceled in declaration order. The card adapter uses only realname, which
 * replaces the nickname when it is non-empty.
 */
package com.bralefen.xiehou.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifiedBean implements Parcelable {
    public String credentials;
    public int type;
    /**
     * When non-empty, this takes precedence over AuchorInfoBean.nickname on the card.
     */
    public String realname;
    public int status; //认证状态
    public String error;
    public boolean official;
    public VerifiedBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.credentials);
        dest.writeInt(this.type);
        dest.writeString(this.realname);
        dest.writeInt(this.status);
        dest.writeString(this.error);
        // One byte, 1 for true; any non-zero byte reads back as true.
        dest.writeByte(this.official ? (byte) 1 : (byte) 0);
    }

    protected VerifiedBean(Parcel in) {
        this.credentials = in.readString();
        this.type = in.readInt();
        this.realname = in.readString();
        this.status = in.readInt();
        this.error = in.readString();
        this.official = in.readByte() != 0;
    }

    public static final Creator<VerifiedBean> CREATOR = new Creator<VerifiedBean>() {
        @Override
        public VerifiedBean createFromParcel(Parcel source) {
            return new VerifiedBean(source);
        }

        @Override
        public VerifiedBean[] newArray(int size) {
            return new VerifiedBean[size];
        }
    };
}
