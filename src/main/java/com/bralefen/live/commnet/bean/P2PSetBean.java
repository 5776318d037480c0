/*
 * Parcelable bean with a price string, an int status and a list of price choices as strings,
 * written after BaseBean's parcelled state.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class P2PSetBean extends BaseBean {

    public P2PSetBean() {
    }

    public String price;
    public int status;
    public List<String> choice_price;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.price);
        dest.writeInt(this.status);
        // writeStringList accepts a null list, and createStringArrayList returns null for it, so a
        // null choice_price comes back as null. A non-null list comes back as a new ArrayList that
        // holds the same strings.
        dest.writeStringList(this.choice_price);
    }

    protected P2PSetBean(Parcel in) {
        super(in);
        this.price = in.readString();
        this.status = in.readInt();
        this.choice_price = in.createStringArrayList();
    }

    public static final Creator<P2PSetBean> CREATOR = new Creator<P2PSetBean>() {
        @Override
        public P2PSetBean createFromParcel(Parcel source) {
            return new P2PSetBean(source);
        }

        @Override
        public P2PSetBean[] newArray(int size) {
            return new P2PSetBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
