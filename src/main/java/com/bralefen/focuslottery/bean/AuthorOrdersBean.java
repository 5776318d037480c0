/*
 * A page of orders with a paging offset and a more flag, parcelable on top of BaseBean's own
 * state. The write order here must match the read order in the Parcel constructor, after the
 * superclass fields.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AuthorOrdersBean extends BaseBean {

    public List<Item> items = null;
    public String offset;
    public boolean more;

    public AuthorOrdersBean() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null items list is written as a null marker and reads back as null.
        dest.writeTypedList(this.items);
        dest.writeString(this.offset);
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected AuthorOrdersBean(Parcel in) {
        super(in);
        // Items are rebuilt with Item.CREATOR, so Item's own field order governs this part of the
        // stream.
        this.items = in.createTypedArrayList(Item.CREATOR);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AuthorOrdersBean> CREATOR = new Parcelable.Creator<AuthorOrdersBean>() {
        @Override
        public AuthorOrdersBean createFromParcel(Parcel source) {
            return new AuthorOrdersBean(source);
        }

        @Override
        public AuthorOrdersBean[] newArray(int size) {
            return new AuthorOrdersBean[size];
        }
    };
}
