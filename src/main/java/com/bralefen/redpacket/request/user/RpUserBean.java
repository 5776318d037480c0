/*
 * Collects a sender id, a ts_id, amount and shares strings, the list of receivers, a Uid_hb and a
 * Senderinfo, along with offset and a more flag, on top of BaseBean. Nested objects are parcelled
 * with their own writeToParcel and rebuilt with their CREATORs, and the read order in the Parcel
 * constructor must match writeToParcel exactly.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RpUserBean extends BaseBean{

    public long sender;
    public long ts_id;
    public String amount;
    public String shares;
    /**
     * This Receiver is the same-package com.bralefen.redpacket.request.user.Receiver, not the one
     * in request.receiver.
     */
    public List<Receiver> receivers = null;
    public Uid_hb uid_hb;
    public String offset;
    public boolean more;
    public Senderinfo senderinfo;

    public RpUserBean(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.sender);
        dest.writeLong(this.ts_id);
        dest.writeString(this.amount);
        dest.writeString(this.shares);
        dest.writeTypedList(this.receivers);
        dest.writeParcelable(this.uid_hb, flags);
        dest.writeString(this.offset);
        // The boolean travels as one byte, 1 or 0; the read treats any non-zero byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.senderinfo, flags);
    }

    protected RpUserBean(Parcel in) {
        super(in);
        this.sender = in.readLong();
        this.ts_id = in.readLong();
        this.amount = in.readString();
        this.shares = in.readString();
        // Receiver.CREATOR here also resolves to the same-package Receiver, matching the type
        // written by writeTypedList.
        this.receivers = in.createTypedArrayList(Receiver.CREATOR);
        this.uid_hb = in.readParcelable(Uid_hb.class.getClassLoader());
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        this.senderinfo = in.readParcelable(Senderinfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RpUserBean> CREATOR = new Parcelable.Creator<RpUserBean>() {
        @Override
        public RpUserBean createFromParcel(Parcel source) {
            return new RpUserBean(source);
        }

        @Override
        public RpUserBean[] newArray(int size) {
            return new RpUserBean[size];
        }
    };
}
