/*
 * Carries a reduced profile: nickname, icon, optional verification, exp, level and medals. It has
 * no id or avatar and no name helper, and it is parcelled field by field in the order the Parcel
 * constructor reads.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Uid_hb implements Parcelable {
    public String nickname;
    public String icon;
    public Boolean verified;
    public Verifiedinfo verifiedinfo;
    public long exp;
    public long level;
    public List<Medal> medal = null;

    public Uid_hb(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.icon);
        // The boxed Boolean goes through writeValue so null stays distinct from false.
        dest.writeValue(this.verified);
        dest.writeParcelable(this.verifiedinfo, flags);
        dest.writeLong(this.exp);
        dest.writeLong(this.level);
        dest.writeTypedList(this.medal);
    }

    /**
     * Reads back in write order: nickname, icon, verified, verifiedinfo, exp, level, medal.
     */
    protected Uid_hb(Parcel in) {
        this.nickname = in.readString();
        this.icon = in.readString();
        this.verified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.verifiedinfo = in.readParcelable(Verifiedinfo.class.getClassLoader());
        this.exp = in.readLong();
        this.level = in.readLong();
        this.medal = in.createTypedArrayList(Medal.CREATOR);
    }

    public static final Creator<Uid_hb> CREATOR = new Creator<Uid_hb>() {
        @Override
        public Uid_hb createFromParcel(Parcel source) {
            return new Uid_hb(source);
        }

        @Override
        public Uid_hb[] newArray(int size) {
            return new Uid_hb[size];
        }
    };
}
