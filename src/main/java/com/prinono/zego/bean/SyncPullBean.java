/*
 * Wraps one MsgBean together with callfreq and key, and parcels them after BaseBean's part. The
 * nested MsgBean goes through writeParcelable, so its own writeToParcel and CREATOR handle its
 * content.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

@Deprecated
public class SyncPullBean extends BaseBean {
    public int callfreq;//下次同步时间
    public MsgBean msg;
    public String key;

    public SyncPullBean() {
    }

    @Override
    public String toString() {
        return "SyncPullBean{" +
                "callfreq=" + callfreq +
                ", msg=" + msg +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.callfreq);
        dest.writeParcelable(this.msg, flags);
        dest.writeString(this.key);
    }

    protected SyncPullBean(Parcel in) {
        super(in);
        this.callfreq = in.readInt();
        // MsgBean's class loader lets readParcelable locate MsgBean.CREATOR. A msg written as null
        // reads back as null.
        this.msg = in.readParcelable(MsgBean.class.getClassLoader());
        this.key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncPullBean> CREATOR = new Creator<SyncPullBean>() {
        @Override
        public SyncPullBean createFromParcel(Parcel source) {
            return new SyncPullBean(source);
        }

        @Override
        public SyncPullBean[] newArray(int size) {
            return new SyncPullBean[size];
        }
    };
}
