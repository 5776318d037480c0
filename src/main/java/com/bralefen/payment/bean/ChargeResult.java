/*
 * Records the final outcome of a charge: whether it succeeded, a showAgainSendDialog flag and the
 * amount. Each boolean is stored as a byte, 1 or 0, and read back as true for any nonzero byte.
 * The long amount follows, and both sides use the order success, showAgainSendDialog, amount.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 充值结果
 */
public class ChargeResult implements Parcelable {
    public boolean success; // 最终充值结果
    public boolean showAgainSendDialog;
    public long amount; //充值金额

    protected ChargeResult(Parcel in) {
        success = in.readByte() != 0;
        showAgainSendDialog = in.readByte() != 0;
        amount = in.readLong();
    }

    @Override
    public String toString() {
        return "ChargeResult{" +
                "success=" + success +
                ", showAgainSendDialog=" + showAgainSendDialog +
                ", amount=" + amount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeByte((byte) (showAgainSendDialog ? 1 : 0));
        dest.writeLong(amount);
    }

    public ChargeResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChargeResult> CREATOR = new Creator<ChargeResult>() {
        @Override
        public ChargeResult createFromParcel(Parcel in) {
            return new ChargeResult(in);
        }

        @Override
        public ChargeResult[] newArray(int size) {
            return new ChargeResult[size];
        }
    };
}
