/*
 * Wraps a response made of a serial string, an error code, a description and a nested HBXTRes
 * result, and parcels all four. The nested result is written as a Parcelable, so its own
 * writeToParcel and CREATOR handle its fields; toString prints every field, including res through
 * HBXTRes.toString.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HBXTInfo implements Parcelable {

    public String sn;
    public int err;
    public String desc;
    public HBXTRes res;

    @Override
    public String toString() {
        return "HBXTInfo{" +
                "sn='" + sn + '\'' +
                ", err=" + err +
                ", desc='" + desc + '\'' +
                ", res=" + res +
                '}';
    }

    public HBXTInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeInt(this.err);
        dest.writeString(this.desc);
        // writeParcelable records the class name before the body so readParcelable can find
        // HBXTRes's CREATOR; a null res is written and read back as null.
        dest.writeParcelable(this.res, 0);
    }

    protected HBXTInfo(Parcel in) {
        this.sn = in.readString();
        this.err = in.readInt();
        this.desc = in.readString();
        // HBXTRes's class loader is passed so the class name written above can be resolved when
        // unparcelling.
        this.res = in.readParcelable(HBXTRes.class.getClassLoader());
    }

    public static final Creator<HBXTInfo> CREATOR = new Creator<HBXTInfo>() {
        @Override
        public HBXTInfo createFromParcel(Parcel source) {
            return new HBXTInfo(source);
        }

        @Override
        public HBXTInfo[] newArray(int size) {
            return new HBXTInfo[size];
        }
    };
}
