/*
 * Wraps an optional nested ClubInfo holding a single club level and passes it through Parcels as a
 * nested Parcelable. The outer class writes the inner object with writeParcelable, which also
 * records its class name, and reads it back using ClubInfo's class loader.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KnightInfo implements Parcelable {
    public ClubInfo clubInfo;

    public KnightInfo() {
    }

    /**
     * Static nested type, so it can be created and unparcelled without a KnightInfo; its parcel
     * holds only clubLevel.
     */
    public static class ClubInfo implements Parcelable {
        public int clubLevel;

        public ClubInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.clubLevel);
        }

        protected ClubInfo(Parcel in) {
            this.clubLevel = in.readInt();
        }

        public static final Creator<ClubInfo> CREATOR = new Creator<ClubInfo>() {
            @Override
            public ClubInfo createFromParcel(Parcel source) {
                return new ClubInfo(source);
            }

            @Override
            public ClubInfo[] newArray(int size) {
                return new ClubInfo[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts a null clubInfo and readParcelable then yields null, so an empty
        // KnightInfo survives a round trip.
        dest.writeParcelable(this.clubInfo, flags);
    }

    protected KnightInfo(Parcel in) {
        // ClubInfo's class loader lets the Parcel resolve the class name that writeParcelable
        // stored.
        this.clubInfo = in.readParcelable(ClubInfo.class.getClassLoader());
    }

    public static final Creator<KnightInfo> CREATOR = new Creator<KnightInfo>() {
        @Override
        public KnightInfo createFromParcel(Parcel source) {
            return new KnightInfo(source);
        }

        @Override
        public KnightInfo[] newArray(int size) {
            return new KnightInfo[size];
        }
    };
}
