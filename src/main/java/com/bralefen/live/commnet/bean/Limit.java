/*
 * Parcelable holder for two ints, limit_order and limit_level, plus four named int constants from
 * 0 to 3. It carries no BaseBean state.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Limit implements Parcelable {
    public static final int NONE = 0;

    public static final int ALL = 1;

    public static final int LEVEL = 2;

    public static final int FANS = 3;

    /**
     * Nothing in this class limits limit_order to the values 0 to 3 of the constants, so any int
     * is parcelled as it is.
     */
    public int limit_order;

    public int limit_level;

    public Limit() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two ints are written in declaration order, and the Parcel constructor reads them in
        // that same order.
        dest.writeInt(this.limit_order);
        dest.writeInt(this.limit_level);
    }

    protected Limit(Parcel in) {
        this.limit_order = in.readInt();
        this.limit_level = in.readInt();
    }

    public static final Creator<Limit> CREATOR = new Creator<Limit>() {
        @Override
        public Limit createFromParcel(Parcel source) {
            return new Limit(source);
        }

        @Override
        public Limit[] newArray(int size) {
            return new Limit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
