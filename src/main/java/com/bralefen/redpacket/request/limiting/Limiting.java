/*
 * Wraps a single GetPocketWorldRedPKGBean on top of BaseBean and passes it through a Parcel. The
 * BaseBean part goes first, then the nested object as a Parcelable, and the constructor reads them
 * back in that same order.
 */
package com.bralefen.redpacket.request.limiting;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.lidroid.xutils.BaseBean;

public class Limiting extends BaseBean {

    public GetPocketWorldRedPKGBean world_redpacket;

    public Limiting(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the object's class name before its data so that readParcelable
        // can find the right creator; a null field is written as null and comes back as null.
        dest.writeParcelable(this.world_redpacket, flags);
    }

    protected Limiting(Parcel in) {
        super(in);
        // The loader of GetPocketWorldRedPKGBean is passed so the recorded class name can be
        // resolved when reading.
        this.world_redpacket = in.readParcelable(GetPocketWorldRedPKGBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Limiting> CREATOR = new Parcelable.Creator<Limiting>() {
        @Override
        public Limiting createFromParcel(Parcel source) {
            return new Limiting(source);
        }

        @Override
        public Limiting[] newArray(int size) {
            return new Limiting[size];
        }
    };
}
