/*
 * BaseBean subclass carrying a list of bound accounts. Its parcel form is whatever BaseBean
 * writes, followed by the typed list, and the Parcel constructor reads them in that same order.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class BindAccountData extends BaseBean {
    public BindAccountData() {
        super();
    }

    public List<BindAccountInfo> list;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    protected BindAccountData(Parcel in) {
        super(in);
        // Entries are rebuilt with BindAccountInfo.CREATOR, and a list that was written as null
        // reads back as null.
        list = in.createTypedArrayList(BindAccountInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindAccountData> CREATOR = new Creator<BindAccountData>() {
        @Override
        public BindAccountData createFromParcel(Parcel in) {
            return new BindAccountData(in);
        }

        @Override
        public BindAccountData[] newArray(int size) {
            return new BindAccountData[size];
        }
    };
}
