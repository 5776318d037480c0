/*
 * Parcelable holder for a boolean flag and two strings, with no BaseBean state. ChatAuthorityBean
 * parcels it as a nested object.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Words implements Parcelable{

    public boolean is_words;

	public String sensitive_words;


    public String substitute_words;

    public Words() {
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is sent as a single byte, 1 for true and 0 for false, and reading treats any
        // non-zero byte as true. The two strings follow in declaration order, and a null string
        // comes back as null.
        dest.writeByte(this.is_words ? (byte) 1 : (byte) 0);
        dest.writeString(this.sensitive_words);
        dest.writeString(this.substitute_words);
    }

    protected Words(Parcel in) {
        this.is_words = in.readByte() != 0;
        this.sensitive_words = in.readString();
        this.substitute_words = in.readString();
    }

    public static final Creator<Words> CREATOR = new Creator<Words>() {
        @Override
        public Words createFromParcel(Parcel source) {
            return new Words(source);
        }

        @Override
        public Words[] newArray(int size) {
            return new Words[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
