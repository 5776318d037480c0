/*
 * Bundles two nested Parcelables, Receive and ClubFund, into one BaseBean. The outer writeToParcel
 * writes the BaseBean part, then receive, then fund, each through writeParcelable. The Parcel
 * constructor reads them back in that order, using each nested class's own loader. Each nested
 * class also writes and reads its own fields in a fixed, matching order.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ClubFundBean extends BaseBean {

    /**
     * Claim record written as uid, description, status; its Parcel constructor must read the
     * fields in exactly that order.
     */
    public static class Receive implements Parcelable {
        public String uid;          // 领取用户
        public String description;  // 描述
        public int status;          // 财富卡领取状态

        public Receive() {}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.description);
            dest.writeInt(this.status);
        }

        protected Receive(Parcel in) {
            this.uid = in.readString();
            this.description = in.readString();
            this.status = in.readInt();
        }

        /**
         * Lets Parcel.readParcelable rebuild a Receive from the values written above.
         */
        public static final Creator<Receive> CREATOR = new Creator<Receive>() {
            @Override
            public Receive createFromParcel(Parcel source) {
                return new Receive(source);
            }

            @Override
            public Receive[] newArray(int size) {
                return new Receive[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Fund amounts; balance and available_balance are longs written with writeLong, so values
     * beyond the int range survive a parcel round trip.
     */
    public static class ClubFund implements Parcelable {
        public long balance;                 // 粉团礼物总金额
        public long available_balance;       // 粉团可用金额
        public String available_balance_tips;// 粉团可用金额 描述

        public ClubFund() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.balance);
            dest.writeLong(this.available_balance);
            dest.writeString(this.available_balance_tips);
        }

        protected ClubFund(Parcel in) {
            this.balance = in.readLong();
            this.available_balance = in.readLong();
            this.available_balance_tips = in.readString();
        }

        public static final Creator<ClubFund> CREATOR = new Creator<ClubFund>() {
            @Override
            public ClubFund createFromParcel(Parcel source) {
                return new ClubFund(source);
            }

            @Override
            public ClubFund[] newArray(int size) {
                return new ClubFund[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public Receive receive;
    public ClubFund fund;

    public ClubFundBean() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class name along with the data, so a null receive or fund is
        // written as null and read back as null.
        dest.writeParcelable(this.receive, flags);
        dest.writeParcelable(this.fund, flags);
    }

    protected ClubFundBean(Parcel in) {
        super(in);
        // Reads must follow the write order above: receive first, then fund.
        this.receive = in.readParcelable(Receive.class.getClassLoader());
        this.fund = in.readParcelable(ClubFund.class.getClassLoader());
    }

    public static final Creator<ClubFundBean> CREATOR = new Creator<ClubFundBean>() {
        @Override
        public ClubFundBean createFromParcel(Parcel source) {
            return new ClubFundBean(source);
        }

        @Override
        public ClubFundBean[] newArray(int size) {
            return new ClubFundBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
