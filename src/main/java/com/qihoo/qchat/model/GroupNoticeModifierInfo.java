/*
 * Carries a user's uid, nickname, avatar and a long modTime, and moves them across Android
 * parcels. writeToParcel lets BaseBean write its part first, and the Parcel constructor lets
 * BaseBean read first. After that, both handle the four fields in the same order, so reordering
 * either side breaks decoding.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class GroupNoticeModifierInfo extends BaseBean {
    public String uid;
    public String nickname;
    public String avatar;
    public long modTime;

    @Override
    public String toString() {
        return "GroupNoticeModifierInfo{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", modTime=" + modTime +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's data goes first so that the matching super(in) call in the Parcel
        // constructor consumes it before the four fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeLong(this.modTime);
    }

    public GroupNoticeModifierInfo() {
    }

    protected GroupNoticeModifierInfo(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.modTime = in.readLong();
    }

    public static final Parcelable.Creator<GroupNoticeModifierInfo> CREATOR = new Parcelable.Creator<GroupNoticeModifierInfo>() {
        @Override
        public GroupNoticeModifierInfo createFromParcel(Parcel source) {
            return new GroupNoticeModifierInfo(source);
        }

        @Override
        public GroupNoticeModifierInfo[] newArray(int size) {
            return new GroupNoticeModifierInfo[size];
        }
    };
}
