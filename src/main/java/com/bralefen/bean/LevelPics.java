/*
 * Six strings for a club icon, a coin icon and the user, club, charm and noble levels, passed
 * through Parcels. writeToParcel and the parcel constructor both follow declaration order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LevelPics implements Parcelable {

    public String clubIcon;
    public String peppercoinIcon;
    public String userLevel;
    public String clubLevel;
    public String charmLevel;
    public String nobleLevel;

    /**
     * Leaves every field null, so callers fill the fields directly.
     */
    public LevelPics() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All six are strings, so an order mismatch with the constructor raises no error; values
        // would just land in neighbouring fields, for example userLevel read into peppercoinIcon.
        dest.writeString(this.clubIcon);
        dest.writeString(this.peppercoinIcon);
        dest.writeString(this.userLevel);
        dest.writeString(this.clubLevel);
        dest.writeString(this.charmLevel);
        dest.writeString(this.nobleLevel);
    }

    protected LevelPics(Parcel in) {
        this.clubIcon = in.readString();
        this.peppercoinIcon = in.readString();
        this.userLevel = in.readString();
        this.clubLevel = in.readString();
        this.charmLevel = in.readString();
        this.nobleLevel = in.readString();
    }

    public static final Parcelable.Creator<LevelPics> CREATOR = new Parcelable.Creator<LevelPics>() {
        @Override
        public LevelPics createFromParcel(Parcel source) {
            return new LevelPics(source);
        }

        @Override
        public LevelPics[] newArray(int size) {
            return new LevelPics[size];
        }
    };
}
