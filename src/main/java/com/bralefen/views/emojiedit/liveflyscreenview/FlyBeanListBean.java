/*
 * Wraps a batch of fly-screen entries with a total count and carries both through Parcel after the
 * fields of BaseBean.
 */
package com.bralefen.views.emojiedit.liveflyscreenview;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class FlyBeanListBean extends BaseBean implements Parcelable {

    public int totalnum;
    public ArrayList<FlyBean> flyscreen_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, so the Parcel constructor must call super(in) before it reads the
        // list and the count.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.flyscreen_list);
        dest.writeInt(this.totalnum);
    }

    public FlyBeanListBean() {
    }

    protected FlyBeanListBean(Parcel in) {
        super(in);
        // Rebuilds each entry through FlyBean.CREATOR; a list written as null comes back as null,
        // not empty.
        this.flyscreen_list = in.createTypedArrayList(FlyBean.CREATOR);
        this.totalnum = in.readInt();
    }

    public static final Parcelable.Creator<FlyBeanListBean> CREATOR = new Parcelable.Creator<FlyBeanListBean>() {
        @Override
        public FlyBeanListBean createFromParcel(Parcel source) {
            return new FlyBeanListBean(source);
        }

        @Override
        public FlyBeanListBean[] newArray(int size) {
            return new FlyBeanListBean[size];
        }
    };
}
