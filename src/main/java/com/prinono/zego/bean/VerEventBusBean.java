/*
 * Carries one int, verType, which starts at 0 and is parcelled as a single writeInt and readInt
 * pair.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VerEventBusBean implements Parcelable {

    public int verType;

    public VerEventBusBean() {
        this.verType = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.verType);
    }

    protected VerEventBusBean(Parcel in) {
        this.verType = in.readInt();
    }

    /**
     * CREATOR rebuilds an instance through the Parcel constructor, while newArray only allocates
     * an array of nulls.
     */
    public static final Creator<VerEventBusBean> CREATOR = new Creator<VerEventBusBean>() {
        @Override
        public VerEventBusBean createFromParcel(Parcel source) {
            return new VerEventBusBean(source);
        }

        @Override
        public VerEventBusBean[] newArray(int size) {
            return new VerEventBusBean[size];
        }
    };
}
