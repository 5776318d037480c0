/*
 * Holds bank and inner trade codes plus a channel type string, and tells which of two channels
 * that type names. isHeepay and isIPay compare channel_type with fixed constants, while
 * writeToParcel and the public Parcel constructor move the three strings in declaration order.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WXCdo implements Parcelable {

    /**
     * Exact, case-sensitive values matched against channel_type; a value in any other casing
     * matches neither check.
     */
    private static final String TYPE_IPAY = "IPAY_WEIXIN";
    private static final String TYPE_HEEPAY = "HEEPAY_WEIXIN";

    public String bank_trade_code;
    public String inner_trade_code;
    public String channel_type;


    public boolean isHeepay(){
        // Calling equals on the constant keeps a null channel_type from throwing; null simply
        // yields false, here and in isIPay.
        return TYPE_HEEPAY.equals(channel_type);
    }

    public boolean isIPay(){
        return TYPE_IPAY.equals(channel_type);
    }

    @Override
    public String toString() {
        return "WXCdo{" +
                "bank_trade_code='" + bank_trade_code + '\'' +
                ", inner_trade_code='" + inner_trade_code + '\'' +
                ", channel_type='" + channel_type + '\'' +
                '}';
    }

    public WXCdo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bank_trade_code);
        dest.writeString(this.inner_trade_code);
        dest.writeString(this.channel_type);
    }

    /**
     * Public, unlike the other beans' Parcel constructors, so callers can build one straight from
     * a Parcel without CREATOR.
     */
    public WXCdo(Parcel in) {
        this.bank_trade_code = in.readString();
        this.inner_trade_code = in.readString();
        this.channel_type = in.readString();
    }

    public static final Creator<WXCdo> CREATOR = new Creator<WXCdo>() {
        @Override
        public WXCdo createFromParcel(Parcel source) {
            return new WXCdo(source);
        }

        @Override
        public WXCdo[] newArray(int size) {
            return new WXCdo[size];
        }
    };
}
