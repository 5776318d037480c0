/*
 * Holds the icon, link, name and bubble text for a mini game and copies the four strings through a
 * Parcel in one fixed order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MiniGame implements Parcelable{
    public String miniGameIcon;
    public String miniGameLink;
    public String miniGameName;
    public String bubble;

    /**
     * This is the only constructor and it is protected, so code outside the package and its
     * subclasses gets instances only through CREATOR.
     */
    protected MiniGame(Parcel in) {
        miniGameIcon = in.readString();
        miniGameLink = in.readString();
        miniGameName = in.readString();
        bubble = in.readString();
    }

    public static final Creator<MiniGame> CREATOR = new Creator<MiniGame>() {
        @Override
        public MiniGame createFromParcel(Parcel in) {
            return new MiniGame(in);
        }

        @Override
        public MiniGame[] newArray(int size) {
            return new MiniGame[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor's reads: icon, link, name, bubble.
        dest.writeString(miniGameIcon);
        dest.writeString(miniGameLink);
        dest.writeString(miniGameName);
        dest.writeString(bubble);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
