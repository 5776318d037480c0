/*
 * Holds a result's status code, order id, cdo string and pay channel, and parcels them as one int
 * followed by three strings. It is the nested payload that HBXTInfo writes and reads through
 * writeParcelable and readParcelable.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HBXTRes implements Parcelable {

    public int status;
    public String order_id;
    public String cdo;
    public String pay_channel;

    /**
     * Quotes the string fields but not status, so a null string prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "HBXTRes{" +
                "status=" + status +
                ", order_id='" + order_id + '\'' +
                ", cdo='" + cdo + '\'' +
                ", pay_channel='" + pay_channel + '\'' +
                '}';
    }

    public HBXTRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.order_id);
        dest.writeString(this.cdo);
        dest.writeString(this.pay_channel);
    }

    /**
     * Mirrors writeToParcel exactly: the int first, then order_id, cdo and pay_channel; any
     * mismatch would misread every following value.
     */
    protected HBXTRes(Parcel in) {
        this.status = in.readInt();
        this.order_id = in.readString();
        this.cdo = in.readString();
        this.pay_channel = in.readString();
    }

    public static final Creator<HBXTRes> CREATOR = new Creator<HBXTRes>() {
        @Override
        public HBXTRes createFromParcel(Parcel source) {
            return new HBXTRes(source);
        }

        @Override
        public HBXTRes[] newArray(int size) {
            return new HBXTRes[size];
        }
    };
}
