/*
 * Bundles a whole item catalogue (groups, units, items and a version string) on top of the xUtils
 * BaseBean, and parcels all of it in one pass.
 */
package com.bralefen.virtualpreload.goodslistbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class GoodTotalityBean extends BaseBean {

    public ArrayList<GoodGroupBean> tab;
    public ArrayList<UnitBean> UnitList;
    public ArrayList<GoodBean> GoodsList;
    public String version;

    public GoodTotalityBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its own fields first, so they come ahead of the lists in the
        // parcel.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.tab);
        dest.writeTypedList(this.UnitList);
        dest.writeTypedList(this.GoodsList);
        dest.writeString(this.version);
    }

    protected GoodTotalityBean(Parcel in) {
        // super(in) must run first so it consumes the base fields before the three lists and the
        // version are read.
        super(in);
        // Each list is rebuilt with its element type's CREATOR, in the order the lists were
        // written.
        this.tab = in.createTypedArrayList(GoodGroupBean.CREATOR);
        this.UnitList = in.createTypedArrayList(UnitBean.CREATOR);
        this.GoodsList = in.createTypedArrayList(GoodBean.CREATOR);
        this.version = in.readString();
    }

    public static final Parcelable.Creator<GoodTotalityBean> CREATOR = new Parcelable.Creator<GoodTotalityBean>() {
        @Override
        public GoodTotalityBean createFromParcel(Parcel source) {
            return new GoodTotalityBean(source);
        }

        @Override
        public GoodTotalityBean[] newArray(int size) {
            return new GoodTotalityBean[size];
        }
    };
}
