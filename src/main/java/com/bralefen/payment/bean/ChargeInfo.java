/*
 * Holds the result of one charge request. The amount and price are kept as the server's strings,
 * and source, status and type as ints. getAmountValue turns amount into a long for callers that
 * need a number. Parcelling writes the five strings and then the three ints, and the Parcel
 * constructor must read them in that exact order.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 充值请求结果bean
 */
public class ChargeInfo implements Parcelable {

    public String uid;
    public String ts_id;
    public String sn;
    public String amount;
    public String price_rmb;
    public int source;
    public int status;
    public int type;

    public ChargeInfo() {
    }

    /**
     * 用于获取结果金额数,因为服务器返回的是String类型的一个数字，解析失败时返回0
     */
    public long getAmountValue() {
        // Long.parseLong accepts only a whole number, so "12.5", "" or a null amount each throw
        // and yield 0, while "600" gives 600.
        long value;
        try {
            value = Long.parseLong(amount);
        } catch (Exception e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    @Override
    public String toString() {
        return "ChargeInfo{" +
                "uid='" + uid + '\'' +
                ", ts_id='" + ts_id + '\'' +
                ", sn='" + sn + '\'' +
                ", amount='" + amount + '\'' +
                ", price_rmb='" + price_rmb + '\'' +
                ", source=" + source +
                ", status=" + status +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.ts_id);
        dest.writeString(this.sn);
        dest.writeString(this.amount);
        dest.writeString(this.price_rmb);
        dest.writeInt(this.source);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
    }

    protected ChargeInfo(Parcel in) {
        this.uid = in.readString();
        this.ts_id = in.readString();
        this.sn = in.readString();
        this.amount = in.readString();
        this.price_rmb = in.readString();
        this.source = in.readInt();
        this.status = in.readInt();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<ChargeInfo> CREATOR = new Parcelable.Creator<ChargeInfo>() {
        @Override
        public ChargeInfo createFromParcel(Parcel source) {
            return new ChargeInfo(source);
        }

        @Override
        public ChargeInfo[] newArray(int size) {
            return new ChargeInfo[size];
        }
    };
}
