/*
 * Holds a list of fly-screen entries and a total count, and carries both through Parcel in a fixed
 * order: list first, then count.
 */
package com.bralefen.views.emojiedit.liveflyscreenview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FlyScreenRecycleItemBean implements Parcelable {

    /**
     * Starts empty so callers can add to it at once; the Parcel constructor replaces it with the
     * list it reads.
     */
    public ArrayList<FlyBean> list = new ArrayList();
    public int totalnum;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
        dest.writeInt(this.totalnum);
    }

    public FlyScreenRecycleItemBean() {
    }

    protected FlyScreenRecycleItemBean(Parcel in) {
        // Reads the list before the count, matching writeToParcel; a list written as null comes
        // back as null rather than empty.
        this.list = in.createTypedArrayList(FlyBean.CREATOR);
        this.totalnum = in.readInt();
    }

    public static final Creator<FlyScreenRecycleItemBean> CREATOR = new Creator<FlyScreenRecycleItemBean>() {
        @Override
        public FlyScreenRecycleItemBean createFromParcel(Parcel source) {
            return new FlyScreenRecycleItemBean(source);
        }

        @Override
        public FlyScreenRecycleItemBean[] newArray(int size) {
            return new FlyScreenRecycleItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
