/*
 * Parcelable bean carrying one monthly bonus amount on top of BaseBean's fields.
 */
package com.bralefen.profile.me;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class MonthAwardBean extends BaseBean {
    public long bonus;
    @Override
    public String toString() {
        return "MonthAwardBean{" +
                "bonus=" + bonus +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first and bonus last. The Parcel constructor reads them
        // in the same order, so both must change together.
        super.writeToParcel(dest, flags);

        dest.writeLong(this.bonus);
    }

    public MonthAwardBean() {
    }

    protected MonthAwardBean(Parcel in) {
        super(in);
        this.bonus = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds beans from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<MonthAwardBean> CREATOR = new Parcelable.Creator<MonthAwardBean>() {
        public MonthAwardBean createFromParcel(Parcel source) {

            return new MonthAwardBean(source);
        }

        public MonthAwardBean[] newArray(int size) {
            return new MonthAwardBean[size];
        }
    };
}
