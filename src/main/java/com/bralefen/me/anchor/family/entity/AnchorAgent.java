/*
 * Parcelable record of an agent holding a string uid, name, avatar and an int level. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, three strings and
 * then one int, so the two methods must change together.
 */
package com.bralefen.me.anchor.family.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AnchorAgent implements Parcelable {
    public static final Creator<AnchorAgent> CREATOR = new Creator<AnchorAgent>() {
        @Override
        public AnchorAgent createFromParcel(Parcel in) {
            return new AnchorAgent(in);
        }

        @Override
        public AnchorAgent[] newArray(int size) {
            return new AnchorAgent[size];
        }
    };
    public String uid;
    public String name;
    public String avatar;
    public int level;

    protected AnchorAgent(Parcel in) {
        uid = in.readString();
        name = in.readString();
        avatar = in.readString();
        level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(level);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
