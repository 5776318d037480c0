/*
 * Parcelable bound-account entry with an id, a notice flag, uid, login time, nested user info,
 * group id and max_id. The type field is transient and writeToParcel skips it, so a copy made
 * through a parcel has type 0, which matches neither TYPE_DEL nor TYPE_NOTICE.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class BindAccountInfo implements Parcelable {
    public BindAccountInfo() {
        super();
    }

    transient public int type;
    public static final int TYPE_DEL = 1;
    public static final int TYPE_NOTICE = 2;

    public String id;

    /**
     * 是否通知开播
     */
    public int is_notice;
    public String uid;
    public String logintime;

    public AuchorBean user_info;

    public String groupid;
    public int max_id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor field by field: string, int,
        // string, string, Parcelable, string, int.
        dest.writeString(id);
        dest.writeInt(is_notice);
        dest.writeString(uid);
        dest.writeString(logintime);
        dest.writeParcelable(user_info, flags);
        dest.writeString(groupid);
        dest.writeInt(max_id);
    }

    protected BindAccountInfo(Parcel in) {
        id = in.readString();
        is_notice = in.readInt();
        uid = in.readString();
        logintime = in.readString();
        // The nested object is recreated with AuchorBean's class loader, and a null written by
        // writeParcelable reads back as null.
        user_info = in.readParcelable(AuchorBean.class.getClassLoader());
        groupid = in.readString();
        max_id = in.readInt();
    }

    public static final Creator<BindAccountInfo> CREATOR = new Creator<BindAccountInfo>() {
        @Override
        public BindAccountInfo createFromParcel(Parcel in) {
            return new BindAccountInfo(in);
        }

        @Override
        public BindAccountInfo[] newArray(int size) {
            return new BindAccountInfo[size];
        }
    };
}
