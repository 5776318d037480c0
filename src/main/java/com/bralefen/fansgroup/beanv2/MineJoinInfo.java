/*
 * Records whether the current user has joined, the member details and a privilege intro text. They
 * are written as an int, the member object and a string.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我在当前主播的粉丝团中的信息。
 */
public class MineJoinInfo implements Parcelable {
    public int joined;
    public MineMemberInfo member;
    public String privilege_intro;

    public MineJoinInfo() {
    }

    /**
     * Only joined == 1 counts. 0 or any other value, such as 2, returns false.
     */
    public boolean isValidMember() {
        return joined == 1;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.joined);
        dest.writeParcelable(this.member, flags);
        dest.writeString(this.privilege_intro);
    }

    protected MineJoinInfo(Parcel in) {
        this.joined = in.readInt();
        // readParcelable uses the class name stored by writeParcelable, so a MemberInfo held here
        // comes back as a MemberInfo. A null member stays null.
        this.member = in.readParcelable(MineMemberInfo.class.getClassLoader());
        this.privilege_intro = in.readString();
    }

    public static final Creator<MineJoinInfo> CREATOR = new Creator<MineJoinInfo>() {
        @Override
        public MineJoinInfo createFromParcel(Parcel source) {
            return new MineJoinInfo(source);
        }

        @Override
        public MineJoinInfo[] newArray(int size) {
            return new MineJoinInfo[size];
        }
    };
}
