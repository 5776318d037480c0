/*
 * Holds a list of activity labels on top of BaseBean and writes and reads it through a Parcel,
 * with the base class fields first and then the list of labels.
 */
package com.bralefen.views.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class LiveActivityLabelListBean extends BaseBean {

    public List<LiveActivityLabelBean> list;

    public LiveActivityLabelListBean() {
    }

    @Override
    public String toString() {
        return "LiveActivityLabelListBean{" +
                "list=" + list +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class fields go first, matching the super(in) call that reads them back in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        // Each label is written through its own writeToParcel; the constructor rebuilds them with
        // LiveActivityLabelBean.CREATOR.
        dest.writeTypedList(this.list);
    }

    protected LiveActivityLabelListBean(Parcel in) {
        super(in);
        this.list = in.createTypedArrayList(LiveActivityLabelBean.CREATOR);
    }

    @Override
    public int describeContents() {
        // Nothing written here carries file descriptors, so 0 is returned.
        return 0;
    }

    /**
     * Parcel reading looks up this field to rebuild list beans from a Parcel.
     */
    public static final Parcelable.Creator<LiveActivityLabelListBean> CREATOR = new Parcelable.Creator<LiveActivityLabelListBean>() {
        @Override
        public LiveActivityLabelListBean createFromParcel(Parcel source) {
            return new LiveActivityLabelListBean(source);
        }

        @Override
        public LiveActivityLabelListBean[] newArray(int size) {
            return new LiveActivityLabelListBean[size];
        }
    };
}
