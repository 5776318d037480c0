/*
 * Holds three int counters, copper, silver and golden, and parcels them as three ints in that
 * order. TreasureBoxWrapperBean nests one of these under keys inside a BaseBean. A parcel of the
 * wrapper therefore holds BaseBean's fields followed by the nested bean.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class TreasureBoxBean implements Parcelable {
    public int copper;
    public int silver;
    public int golden;

    public TreasureBoxBean() {
    }

    @Override
    public String toString() {
        return "TreasureBoxBean{" +
                "copper=" + copper +
                ", silver=" + silver +
                ", golden=" + golden +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.copper);
        dest.writeInt(this.silver);
        dest.writeInt(this.golden);
    }

    /**
     * Reads the three ints in the order writeToParcel writes them. A new field must be added at
     * the same position in both methods.
     */
    protected TreasureBoxBean(Parcel in) {
        this.copper = in.readInt();
        this.silver = in.readInt();
        this.golden = in.readInt();
    }

    public static final Creator<TreasureBoxBean> CREATOR = new Creator<TreasureBoxBean>() {
        @Override
        public TreasureBoxBean createFromParcel(Parcel source) {
            return new TreasureBoxBean(source);
        }

        @Override
        public TreasureBoxBean[] newArray(int size) {
            return new TreasureBoxBean[size];
        }
    };

    public static class TreasureBoxWrapperBean extends BaseBean {
        public TreasureBoxBean keys;

        public TreasureBoxWrapperBean() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // writeParcelable records the class name before the fields, and a null keys is written
            // as null and read back as null.
            dest.writeParcelable(this.keys, flags);
        }

        protected TreasureBoxWrapperBean(Parcel in) {
            super(in);
            // The class loader of TreasureBoxBean lets readParcelable resolve the class name
            // stored in the parcel.
            this.keys = in.readParcelable(TreasureBoxBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TreasureBoxWrapperBean> CREATOR = new Creator<TreasureBoxWrapperBean>() {
            @Override
            public TreasureBoxWrapperBean createFromParcel(Parcel source) {
                return new TreasureBoxWrapperBean(source);
            }

            @Override
            public TreasureBoxWrapperBean[] newArray(int size) {
                return new TreasureBoxWrapperBean[size];
            }
        };
    }

}
