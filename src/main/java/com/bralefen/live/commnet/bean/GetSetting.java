/*
 * Parcelable bean with two package-private ints, status and price, written after BaseBean's
 * parcelled state.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class GetSetting extends BaseBean {
    int status;
    int price;

    public GetSetting() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Parcel fields are positional. Status is written before price, and the Parcel constructor
        // must read them in that same order, or the values swap without any error.
        dest.writeInt(this.status);
        dest.writeInt(this.price);
    }

    protected GetSetting(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.price = in.readInt();
    }

    public static final Parcelable.Creator<GetSetting> CREATOR = new Parcelable.Creator<GetSetting>() {
        @Override
        public GetSetting createFromParcel(Parcel source) {
            return new GetSetting(source);
        }

        @Override
        public GetSetting[] newArray(int size) {
            return new GetSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
