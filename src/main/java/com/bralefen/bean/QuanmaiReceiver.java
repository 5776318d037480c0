/*
 * Carries an AuchorBean together with five long counters of balance and income so they can travel
 * through a Parcel. The fields are public and filled in by callers, since the class has no parsing
 * of its own.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public  class QuanmaiReceiver  implements Parcelable {
    public AuchorBean auchorBean;
    public long receiver_income_p_seven_days;
    public long receiver_balance;
    public long receiver_income;
    public long receiver_income_b;
    public long receiver_income_p;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested bean is written with the same flags, and its place in the order must match
        // the readParcelable call in the constructor.
        dest.writeParcelable(this.auchorBean, flags);
        dest.writeLong(this.receiver_income_p_seven_days);
        dest.writeLong(this.receiver_balance);
        dest.writeLong(this.receiver_income);
        dest.writeLong(this.receiver_income_b);
        dest.writeLong(this.receiver_income_p);
    }

    public QuanmaiReceiver() {
    }

    protected QuanmaiReceiver(Parcel in) {
        // Passing AuchorBean's class loader lets the Parcel instantiate that class when it reads
        // it back.
        this.auchorBean = in.readParcelable(AuchorBean.class.getClassLoader());
        // The longs are read in the same order they were written.
        this.receiver_income_p_seven_days = in.readLong();
        this.receiver_balance = in.readLong();
        this.receiver_income = in.readLong();
        this.receiver_income_b = in.readLong();
        this.receiver_income_p = in.readLong();
    }

    public static final Creator<QuanmaiReceiver> CREATOR = new Creator<QuanmaiReceiver>() {
        @Override
        public QuanmaiReceiver createFromParcel(Parcel source) {
            return new QuanmaiReceiver(source);
        }

        @Override
        public QuanmaiReceiver[] newArray(int size) {
            return new QuanmaiReceiver[size];
        }
    };
}
