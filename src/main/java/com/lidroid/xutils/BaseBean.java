/*
 * Holds the common fields of a server reply (error number, message, consume, md5, time and a data
 * string) and moves them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor use the same field order, and CREATOR relies on that order to rebuild an instance.
 */
package com.lidroid.xutils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回的基本数据结构类
 */

public class BaseBean implements Parcelable {


    public int errno;
    public String errmsg;
    public int consume;
    public String md5;
    public long time;
    public String data;


    @Override
    public String toString() {
        return "BaseBean{" +
                "errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", consume=" + consume +
                ", md5='" + md5 + '\'' +
                ", time=" + time +
                ", data='" + data + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no field names, so this write order must match the read order in the
        // Parcel constructor. Reordering only one side would shift every later field.
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeInt(this.consume);
        dest.writeString(this.md5);
        dest.writeLong(this.time);
        dest.writeString(this.data);
    }

    public BaseBean() {
    }

    /**
     * Reached through CREATOR. It reads int, String, int, String, long, String in exactly the
     * order writeToParcel wrote them.
     */
    protected BaseBean(Parcel in) {
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.consume = in.readInt();
        this.md5 = in.readString();
        this.time = in.readLong();
        this.data = in.readString();
    }

    public static final Creator<BaseBean> CREATOR = new Creator<BaseBean>() {
        @Override
        public BaseBean createFromParcel(Parcel source) {
            return new BaseBean(source);
        }

        @Override
        public BaseBean[] newArray(int size) {
            return new BaseBean[size];
        }
    };
}
