/*
 * One result of ShareFriendBean users plus offset, more and is_remind_forbidden, layered on
 * BaseBean state. The parent state goes first, then the fields in the order the Parcel constructor
 * reads them back.
 */
package com.qihoo.qchatkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class ShareFriendsResultBean extends BaseBean {
    public ArrayList<ShareFriendBean> users;
    public int offset;
    public boolean more;
    public boolean is_remind_forbidden;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each user is written through its own writeToParcel and rebuilt through
        // ShareFriendBean.CREATOR, so per-user isSelected is not carried across.
        dest.writeTypedList(this.users);
        dest.writeInt(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_remind_forbidden ? (byte) 1 : (byte) 0);
    }

    public ShareFriendsResultBean() {
    }

    protected ShareFriendsResultBean(Parcel in) {
        super(in);
        this.users = in.createTypedArrayList(ShareFriendBean.CREATOR);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.is_remind_forbidden = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ShareFriendsResultBean> CREATOR = new Parcelable.Creator<ShareFriendsResultBean>() {
        @Override
        public ShareFriendsResultBean createFromParcel(Parcel source) {
            return new ShareFriendsResultBean(source);
        }

        @Override
        public ShareFriendsResultBean[] newArray(int size) {
            return new ShareFriendsResultBean[size];
        }
    };
}
