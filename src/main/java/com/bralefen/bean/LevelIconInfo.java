/*
 * Three icon strings (user, charm, vip) carried through Parcels. The constructor reads them in the
 * order writeToParcel writes them; because all three are strings, a mismatch would not fail but
 * would put each icon in the wrong field.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LevelIconInfo implements Parcelable {
    public String user;
    public String charm;
    public String vip;

    /**
     * There is no public constructor, so only CREATOR builds instances.
     */
    protected LevelIconInfo(Parcel in) {
        user = in.readString();
        charm = in.readString();
        vip = in.readString();
    }

    public static final Creator<LevelIconInfo> CREATOR = new Creator<LevelIconInfo>() {
        @Override
        public LevelIconInfo createFromParcel(Parcel in) {
            return new LevelIconInfo(in);
        }

        @Override
        public LevelIconInfo[] newArray(int size) {
            return new LevelIconInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user);
        dest.writeString(charm);
        dest.writeString(vip);
    }
}
