/*
 * Adds a user info object to the inherited member data and writes it after all of the parent's
 * fields.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * 粉丝团中成员的信息。
 */
public class MemberInfo extends MineMemberInfo {
    public AuchorBean user_info;

    public MemberInfo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user_info, flags);
    }

    /**
     * super(in) reads every parent field first, so user_info must be the last value read, just as
     * it is the last one written.
     */
    protected MemberInfo(Parcel in) {
        super(in);
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This CREATOR hides the parent's. MemberInfo.CREATOR builds the subclass, while
     * MineMemberInfo.CREATOR builds only the parent.
     */
    public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
