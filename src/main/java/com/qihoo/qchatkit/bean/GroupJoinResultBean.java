/*
 * Parcelable result holding only join_check on top of BaseBean state. writeToParcel writes the
 * parent state first. The constructor's super(in) must consume that state before join_check is
 * read, so both sides keep the same order.
 */
package com.qihoo.qchatkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class GroupJoinResultBean extends BaseBean {
    public int join_check;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.join_check);
    }

    public GroupJoinResultBean() {
    }

    protected GroupJoinResultBean(Parcel in) {
        super(in);
        this.join_check = in.readInt();
    }

    public static final Parcelable.Creator<GroupJoinResultBean> CREATOR = new Parcelable.Creator<GroupJoinResultBean>() {
        @Override
        public GroupJoinResultBean createFromParcel(Parcel source) {
            return new GroupJoinResultBean(source);
        }

        @Override
        public GroupJoinResultBean[] newArray(int size) {
            return new GroupJoinResultBean[size];
        }
    };
}
