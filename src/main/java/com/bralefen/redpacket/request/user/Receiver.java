/*
 * Describes one receiver entry: time, amount, display texts, profile fields, optional verification
 * info and a list of Medal. It implements Parcelable directly, with no BaseBean part, and
 * writeToParcel and the Parcel constructor keep the same field order. getRealName picks the name
 * to show.
 */
package com.bralefen.redpacket.request.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Receiver implements Parcelable {
    public String receiver_time;
    public String amount;
    public String luck_title;
    public String luck_icon;
    public String luck_color;
    public String avatar;
    public String nickname;
    public String uid;
    public Boolean verified;
    public Verifiedinfo verifiedinfo;
    public long exp;
    public long level;
    public List<Medal> medal = null;

    public Receiver(){

    }

    /**
     * Returns verifiedinfo.realname when verifiedinfo exists and realname is non-empty, otherwise
     * nickname, which may itself be null. For example, realname "" and nickname "abc" gives "abc".
     * Unlike Senderinfo.getVerifiedName, it strips no newlines and has no "" fallback.
     */
    public String getRealName() {
        return (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) ? verifiedinfo.realname : nickname;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.receiver_time);
        dest.writeString(this.amount);
        dest.writeString(this.luck_title);
        dest.writeString(this.luck_icon);
        dest.writeString(this.luck_color);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.uid);
        // verified is a boxed Boolean, so writeValue keeps null distinct from false; the read
        // below casts the value back to Boolean.
        dest.writeValue(this.verified);
        // verifiedinfo may be null; writeParcelable and readParcelable carry the null through.
        dest.writeParcelable(this.verifiedinfo, flags);
        dest.writeLong(this.exp);
        dest.writeLong(this.level);
        // A null medal list is written as length -1 and createTypedArrayList returns null for it.
        dest.writeTypedList(this.medal);
    }

    protected Receiver(Parcel in) {
        this.receiver_time = in.readString();
        this.amount = in.readString();
        this.luck_title = in.readString();
        this.luck_icon = in.readString();
        this.luck_color = in.readString();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.uid = in.readString();
        this.verified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.verifiedinfo = in.readParcelable(Verifiedinfo.class.getClassLoader());
        this.exp = in.readLong();
        this.level = in.readLong();
        this.medal = in.createTypedArrayList(Medal.CREATOR);
    }

    public static final Creator<Receiver> CREATOR = new Creator<Receiver>() {
        @Override
        public Receiver createFromParcel(Parcel source) {
            return new Receiver(source);
        }

        @Override
        public Receiver[] newArray(int size) {
            return new Receiver[size];
        }
    };
}
