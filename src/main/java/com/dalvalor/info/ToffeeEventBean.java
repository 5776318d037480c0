/*
 * Carries an event code with an optional message, three int arguments and an arbitrary object.
 * setArgs and setObject return this, so calls chain, e.g. new ToffeeEventBean(code).setArgs(1, 2,
 * 3).setObject(o). Only msgcode and msg are written to and read from a Parcel, in that order, so
 * args and obj come back as defaults after parceling.
 */
package com.dalvalor.info;

import android.os.Parcel;
import android.os.Parcelable;

public class ToffeeEventBean implements Parcelable {
    public int msgcode;
    public String msg;
    public int arg0;
    public int arg1;
    public int arg2;
    public Object obj;


    /**
     * Reads in the same order writeToParcel writes, so the two must change together.
     */
    protected ToffeeEventBean(Parcel in) {
        msgcode = in.readInt();
        msg = in.readString();
    }

    public static final Creator<ToffeeEventBean> CREATOR = new Creator<ToffeeEventBean>() {
        @Override
        public ToffeeEventBean createFromParcel(Parcel in) {
            return new ToffeeEventBean(in);
        }

        @Override
        public ToffeeEventBean[] newArray(int size) {
            return new ToffeeEventBean[size];
        }
    };

    public ToffeeEventBean(int msgcode) {
        this.msgcode = msgcode;
    }

    public ToffeeEventBean(int msgcode, String msg) {
        this.msgcode = msgcode;
        this.msg = msg;
    }

    public ToffeeEventBean setArgs(int arg0, int arg1, int arg2) {
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        return this;
    }

    public ToffeeEventBean setObject(Object obj) {
        this.obj = obj;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(msgcode);
        parcel.writeString(msg);
    }
}
