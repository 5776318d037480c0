/*
 * Wraps a list of NobilityConfigurationBean entries and a count string so the whole list can pass
 * through a Parcel.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NobilityBean implements Parcelable {

    public ArrayList<NobilityConfigurationBean> noble_list;
    public String totalnum;

    public NobilityBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The typed list is written first and read first through
        // NobilityConfigurationBean.CREATOR. Changing the order on either side alone makes
        // totalnum read from the wrong bytes.
        dest.writeTypedList(this.noble_list);
        dest.writeString(this.totalnum);
    }

    protected NobilityBean(Parcel in) {
        this.noble_list = in.createTypedArrayList(NobilityConfigurationBean.CREATOR);
        this.totalnum = in.readString();
    }

    public static final Creator<NobilityBean> CREATOR = new Creator<NobilityBean>() {
        @Override
        public NobilityBean createFromParcel(Parcel source) {
            return new NobilityBean(source);
        }

        @Override
        public NobilityBean[] newArray(int size) {
            return new NobilityBean[size];
        }
    };
}
