package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Root of every item of a feed list. The server names the kind in "type"; fromJSON and CREATOR
 * pick the subclass from it. A parcel starts with the type, written here before the other fields,
 * and the subclass's (Parcel, int type) constructor receives it.
 */
public class BaseFeed implements Parcelable {

    public int type;
    public String relateid;
    public String fromWhere;
    public String tjdot;
    public boolean allow_relateid_duplicate;
    public int styleClass;

    public BaseFeed() {
    }

    protected BaseFeed(Parcel in) {
        relateid = in.readString();
        fromWhere = in.readString();
        tjdot = in.readString();
        allow_relateid_duplicate = in.readByte() != 0;
        styleClass = in.readInt();
    }

    public String getAuthorId() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(relateid);
        dest.writeString(fromWhere);
        dest.writeString(tjdot);
        dest.writeByte(allow_relateid_duplicate ? (byte) 1 : (byte) 0);
        dest.writeInt(styleClass);
    }
}
