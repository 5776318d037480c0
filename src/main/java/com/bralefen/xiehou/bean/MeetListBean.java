/*
 * Holds a list of feed cards plus a leftTimes count, on top of the fields of BaseBean. The feeds
 * list holds the same FeedCardBean type the stack adapter accepts through addItems. It is parceled
 * as base fields, then leftTimes, then feeds via FeedCardBean.CREATOR.
 */
package com.bralefen.xiehou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class MeetListBean extends BaseBean {
    public int leftTimes;
    public List<FeedCardBean> feeds;

    public MeetListBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.leftTimes);
        dest.writeTypedList(this.feeds);
    }

    protected MeetListBean(Parcel in) {
        super(in);
        this.leftTimes = in.readInt();
        // Uses FeedCardBean.CREATOR directly, so no class loader lookup is needed. A null list
        // written by writeTypedList reads back as null.
        this.feeds = in.createTypedArrayList(FeedCardBean.CREATOR);
    }

    public static final Creator<MeetListBean> CREATOR = new Creator<MeetListBean>() {
        @Override
        public MeetListBean createFromParcel(Parcel source) {
            return new MeetListBean(source);
        }

        @Override
        public MeetListBean[] newArray(int size) {
            return new MeetListBean[size];
        }
    };
}
