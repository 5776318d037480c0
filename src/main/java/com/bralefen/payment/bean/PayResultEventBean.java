/*
 * Carries a payment result as an error number, an error message, a prepay id and a type code, and
 * can be parcelled. Code constructs it with a type only, leaving errno at 0 and the strings null
 * until assigned; toString prints every field except prepayId.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayResultEventBean implements Parcelable {
    public int errno;
    public String errmsg;
    public String prepayId;
    /**
     * Both constructors assign type, so this initial 0 never survives construction.
     */
    public int type = 0;

    public PayResultEventBean(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PayResultEventBean{" +
                "errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeString(this.prepayId);
        dest.writeInt(this.type);
    }

    /**
     * Reads in writeToParcel's order: errno, errmsg, prepayId, then type.
     */
    protected PayResultEventBean(Parcel in) {
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.prepayId = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<PayResultEventBean> CREATOR = new Creator<PayResultEventBean>() {
        @Override
        public PayResultEventBean createFromParcel(Parcel source) {
            return new PayResultEventBean(source);
        }

        @Override
        public PayResultEventBean[] newArray(int size) {
            return new PayResultEventBean[size];
        }
    };
}
