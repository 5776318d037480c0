/*
 * A BaseBean that carries a list of nearby users plus offset and more values, and writes them to a
 * Parcel after the BaseBean fields. The Parcel constructor reads them back in the same order.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class NearbyPersonData extends BaseBean {
    public List<NearbyPersonItemBean> users;
    public String offset;
    public boolean more;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first to match super(in) in the Parcel constructor, which puts
        // the subclass fields at a fixed position after them.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(users);
        dest.writeString(this.offset);
        // The boolean travels as a byte, 1 for true and 0 for false; reading treats any nonzero
        // byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    public NearbyPersonData() {
    }

    protected NearbyPersonData(Parcel in) {
        super(in);
        this.users = in.createTypedArrayList(NearbyPersonItemBean.CREATOR);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NearbyPersonData> CREATOR = new Parcelable.Creator<NearbyPersonData>() {
        @Override
        public NearbyPersonData createFromParcel(Parcel source) {
            return new NearbyPersonData(source);
        }

        @Override
        public NearbyPersonData[] newArray(int size) {
            return new NearbyPersonData[size];
        }
    };
}
