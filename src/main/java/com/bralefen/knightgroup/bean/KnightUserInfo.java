/*
 * Minimal user record of three strings that implements Parcelable directly rather than through
 * BaseBean, so nothing is written before its own fields.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KnightUserInfo implements Parcelable {
    public String uid;
    public String nickname;
    public String avatar;

    public KnightUserInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as uid, nickname, avatar; the Parcel constructor reads in that order, and a null
        // string reads back as null.
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
    }

    protected KnightUserInfo(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
    }

    public static final Creator<KnightUserInfo> CREATOR = new Creator<KnightUserInfo>() {
        @Override
        public KnightUserInfo createFromParcel(Parcel source) {
            return new KnightUserInfo(source);
        }

        @Override
        public KnightUserInfo[] newArray(int size) {
            return new KnightUserInfo[size];
        }
    };
}
