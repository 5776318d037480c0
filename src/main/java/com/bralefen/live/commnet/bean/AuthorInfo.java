/*
 * Parcelable bean that holds a user's uid, nickname and avatar as strings after BaseBean's
 * parcelled state. InviteResponse fills it from JSON and nests it inside its own parcel.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class AuthorInfo extends BaseBean {
    public String uid;
    public String nickname;
    public String avatar;

    public AuthorInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The three strings are written as uid, nickname, avatar, and the Parcel constructor reads
        // them back in that same order. Parcel's string methods carry null, so a null field comes
        // back as null.
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
    }

    protected AuthorInfo(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
    }

    public static final Parcelable.Creator<AuthorInfo> CREATOR = new Parcelable.Creator<AuthorInfo>() {
        @Override
        public AuthorInfo createFromParcel(Parcel source) {
            return new AuthorInfo(source);
        }

        @Override
        public AuthorInfo[] newArray(int size) {
            return new AuthorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
