/*
 * Holds the sender's profile: uid, nickname, icon, avatar, optional verification, exp, level and
 * medals. It parcels them in a fixed order that the Parcel constructor repeats. getVerifiedName
 * produces a single-line display name from realname or nickname.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Senderinfo implements Parcelable{
    public long senderuid;
    public String nickname;
    public String icon;
    public String avatar;
    public Boolean verified;
    public Verifiedinfo verifiedinfo;
    public long exp;
    public long level;
    public List<Medal> medal = null;

    public Senderinfo(){

    }

    /**
     * Prefers verifiedinfo.realname when present and non-empty, otherwise nickname, and removes
     * every "\n" from whichever it picks; it returns "" when both are null or empty. For example,
     * realname null and nickname "a\nb" gives "ab". Other line-break characters such as "\r" are
     * kept.
     */
    public String getVerifiedName() {
        String realname = "";
        if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
            realname = verifiedinfo.realname.replace("\n", "");
        } else if (!TextUtils.isEmpty(nickname)) {
            realname = nickname.replace("\n", "");
        }
        return realname;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.senderuid);
        dest.writeString(this.nickname);
        dest.writeString(this.icon);
        dest.writeString(this.avatar);
        // writeValue is used on the boxed Boolean so a null verified survives the round trip.
        dest.writeValue(this.verified);
        dest.writeParcelable(this.verifiedinfo, flags);
        dest.writeLong(this.exp);
        dest.writeLong(this.level);
        // A null medal list round-trips as null through writeTypedList and createTypedArrayList.
        dest.writeTypedList(this.medal);
    }

    protected Senderinfo(Parcel in) {
        this.senderuid = in.readLong();
        this.nickname = in.readString();
        this.icon = in.readString();
        this.avatar = in.readString();
        this.verified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.verifiedinfo = in.readParcelable(Verifiedinfo.class.getClassLoader());
        this.exp = in.readLong();
        this.level = in.readLong();
        this.medal = in.createTypedArrayList(Medal.CREATOR);
    }

    public static final Creator<Senderinfo> CREATOR = new Creator<Senderinfo>() {
        @Override
        public Senderinfo createFromParcel(Parcel source) {
            return new Senderinfo(source);
        }

        @Override
        public Senderinfo[] newArray(int size) {
            return new Senderinfo[size];
        }
    };
}
