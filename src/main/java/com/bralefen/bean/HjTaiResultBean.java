/*
 * Extends BaseBean with a live id, a user id and three counters (watches, beans, followers), and
 * carries them through a Parcel after the BaseBean fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class HjTaiResultBean extends BaseBean {
    public String liveid;
    public String uid;
    public int watches;
    public int beans;
    public int followers;

    /**
     * The counters start at 0 and both ids at null.
     */
    public HjTaiResultBean() {
    }

    protected HjTaiResultBean(Parcel in) {
        // The order is fixed: the BaseBean part, then liveid, uid, watches, beans and followers,
        // exactly as writeToParcel emits them. Swapping watches and beans on one side alone would
        // silently exchange their numbers, since both are ints.
        super(in);
        liveid = in.readString();
        uid = in.readString();
        watches = in.readInt();
        beans = in.readInt();
        followers = in.readInt();
    }

    public static final Parcelable.Creator<HjTaiResultBean> CREATOR = new Parcelable.Creator<HjTaiResultBean>() {
        @Override
        public HjTaiResultBean createFromParcel(Parcel in) {
            return new HjTaiResultBean(in);
        }

        @Override
        public HjTaiResultBean[] newArray(int size) {
            return new HjTaiResultBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(liveid);
        dest.writeString(uid);
        dest.writeInt(watches);
        dest.writeInt(beans);
        dest.writeInt(followers);
    }
}
