/*
 * Holds credentials, realname and a long type, and parcels them in that order. realname is the
 * field that Receiver.getRealName and Senderinfo.getVerifiedName check before falling back to
 * nickname.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;

public class Verifiedinfo implements Parcelable {
    public String credentials;
    public String realname;
    public long type;

    public Verifiedinfo(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.credentials);
        dest.writeString(this.realname);
        dest.writeLong(this.type);
    }

    /**
     * Reads credentials, realname and type in the order writeToParcel writes them; changing one
     * side alone would misread type.
     */
    protected Verifiedinfo(Parcel in) {
        this.credentials = in.readString();
        this.realname = in.readString();
        this.type = in.readLong();
    }

    public static final Creator<Verifiedinfo> CREATOR = new Creator<Verifiedinfo>() {
        @Override
        public Verifiedinfo createFromParcel(Parcel source) {
            return new Verifiedinfo(source);
        }

        @Override
        public Verifiedinfo[] newArray(int size) {
            return new Verifiedinfo[size];
        }
    };
}
