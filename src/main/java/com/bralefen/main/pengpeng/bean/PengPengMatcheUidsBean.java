/*
 * Wraps a list of uid strings on top of the BaseBean fields and parcels them superclass first,
 * then the list.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PengPengMatcheUidsBean extends BaseBean {


    public java.util.List<String> list;


    public PengPengMatcheUidsBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.list);
    }

    protected PengPengMatcheUidsBean(Parcel in) {
        super(in);
        // createStringArrayList pairs with writeStringList above and returns a new ArrayList, so
        // the restored list is a separate object from the one written.
        this.list = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PengPengMatcheUidsBean> CREATOR = new Parcelable.Creator<PengPengMatcheUidsBean>() {
        @Override
        public PengPengMatcheUidsBean createFromParcel(Parcel source) {
            return new PengPengMatcheUidsBean(source);
        }

        @Override
        public PengPengMatcheUidsBean[] newArray(int size) {
            return new PengPengMatcheUidsBean[size];
        }
    };
}
