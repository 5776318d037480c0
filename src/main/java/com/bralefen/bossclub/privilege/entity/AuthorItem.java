/*
 * Author identity (uid, avatar, nickname) sent through Parcel as three strings in a fixed order.
 * It is the element type of BossClubPrivilegeEntity's authorInfoList, which is rebuilt through the
 * CREATOR below.
 */
package com.bralefen.bossclub.privilege.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorItem implements Parcelable {
    public String uid;
    public String avatar;
    public String nickname;

    public AuthorItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the strings back in write order; a null string written by writeString reads back as
     * null.
     */
    protected AuthorItem(Parcel in) {
        this.uid = in.readString();
        this.avatar = in.readString();
        this.nickname = in.readString();
    }

    public static final Creator<AuthorItem> CREATOR = new Creator<AuthorItem>() {
        @Override
        public AuthorItem createFromParcel(Parcel source) {
            return new AuthorItem(source);
        }

        @Override
        public AuthorItem[] newArray(int size) {
            return new AuthorItem[size];
        }
    };
}
