/*
 * Wraps a single ActivityBean and moves it through a Parcel. writeToParcel stores it with
 * writeParcelable, and CREATOR calls the protected constructor, which reads it back using
 * ActivityBean's class loader. A null activity round-trips as null.
 */
package com.bralefen.bean.equipments;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.equipments.activity.ActivityBean;

public class EquipmentsBean implements Parcelable {

    public ActivityBean activity;

    @Override
    public String toString() {
        return "EquipmentsBean{" +
                "activity=" + activity +
                '}';
    }

    public EquipmentsBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the object's class name before its data, and readParcelable later
        // loads that class by name.
        dest.writeParcelable(this.activity, flags);
    }

    protected EquipmentsBean(Parcel in) {
        // Needs a class loader that can see ActivityBean, or the read fails with an unmarshalling
        // error.
        this.activity = in.readParcelable(ActivityBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<EquipmentsBean> CREATOR = new Parcelable.Creator<EquipmentsBean>() {
        @Override
        public EquipmentsBean createFromParcel(Parcel source) {
            return new EquipmentsBean(source);
        }

        @Override
        public EquipmentsBean[] newArray(int size) {
            return new EquipmentsBean[size];
        }
    };
}
