/*
 * Wraps a replay list response: the clips in videos plus cachetime, on top of whatever BaseBean
 * carries. Parceling writes BaseBean's part first, then cachetime, then the list, and the Parcel
 * constructor reads them in that same order.
 */
package com.bralefen.replay.replayside;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class ReplayHttpBean extends BaseBean {
    public ArrayList<ReplayBean> videos;
    public String cachetime;
    public static final Parcelable.Creator<ReplayHttpBean> CREATOR = new Parcelable.Creator<ReplayHttpBean>() {
        @Override
        public ReplayHttpBean createFromParcel(Parcel in) {
            return new ReplayHttpBean(in);
        }

        @Override
        public ReplayHttpBean[] newArray(int size) {
            return new ReplayHttpBean[size];
        }
    };

    public ReplayHttpBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.cachetime);
        // A null videos list is written as a -1 count, which createTypedArrayList reads back as
        // null.
        dest.writeTypedList(videos);
    }

    protected ReplayHttpBean(Parcel in) {
        super(in);
        this.cachetime = in.readString();
        this.videos = in.createTypedArrayList(ReplayBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
