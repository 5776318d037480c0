/*
 * Parcelable bean with three package-private strings, an invite id, a price and a start time. All
 * three are kept as text and written after BaseBean's parcelled state.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ReConfirm extends BaseBean {
    String inviteid;
    String price;
    String start_time;

    public ReConfirm() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads inviteid, price and start_time in exactly this order.
        // Reordering only one side would move the values into the wrong fields without any error.
        dest.writeString(this.inviteid);
        dest.writeString(this.price);
        dest.writeString(this.start_time);
    }

    protected ReConfirm(Parcel in) {
        super(in);
        this.inviteid = in.readString();
        this.price = in.readString();
        this.start_time = in.readString();
    }

    public static final Parcelable.Creator<ReConfirm> CREATOR = new Parcelable.Creator<ReConfirm>() {
        @Override
        public ReConfirm createFromParcel(Parcel source) {
            return new ReConfirm(source);
        }

        @Override
        public ReConfirm[] newArray(int size) {
            return new ReConfirm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
