/*
 * BaseBean wrapper around one VerifiedInfoBean, which is parceled after BaseBean's data as a
 * nested Parcelable.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class VerifiedInfoData extends BaseBean {
    public VerifiedInfoData() {
        super();
    }

    public VerifiedInfoBean verifiedinfo;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written with flags 0 rather than the incoming flags; writeParcelable also records the
        // class name so that readParcelable can recreate the object.
        dest.writeParcelable(this.verifiedinfo, 0);
    }

    protected VerifiedInfoData(Parcel in) {
        super(in);
        // The object is recreated with VerifiedInfoBean's class loader, and a null written earlier
        // reads back as null.
        this.verifiedinfo = in.readParcelable(VerifiedInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VerifiedInfoData> CREATOR = new Creator<VerifiedInfoData>() {
        @Override
        public VerifiedInfoData createFromParcel(Parcel source) {
            return new VerifiedInfoData(source);
        }

        @Override
        public VerifiedInfoData[] newArray(int size) {
            return new VerifiedInfoData[size];
        }
    };
}
