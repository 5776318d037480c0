/*
 * Pairs a club's info with the viewer's own membership record and parcels both as nested
 * Parcelables after the BaseBean part.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class KnightGroupMyClubInfo extends BaseBean {
    public KnightGroupClubInfoBean clubInfo;
    public KnightGroupMyInfo my;

    public KnightGroupMyClubInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // clubInfo is written before my, and the Parcel constructor reads them back in that order;
        // either may be null and then reads back as null.
        dest.writeParcelable(this.clubInfo, flags);
        dest.writeParcelable(this.my, flags);
    }

    protected KnightGroupMyClubInfo(Parcel in) {
        super(in);
        // The class loader passed here is what resolves the class name stored with clubInfo.
        this.clubInfo = in.readParcelable(KnightGroupMyClubInfo.class.getClassLoader());
        this.my = in.readParcelable(KnightGroupMyInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnightGroupMyClubInfo> CREATOR = new Parcelable.Creator<KnightGroupMyClubInfo>() {
        @Override
        public KnightGroupMyClubInfo createFromParcel(Parcel source) {
            return new KnightGroupMyClubInfo(source);
        }

        @Override
        public KnightGroupMyClubInfo[] newArray(int size) {
            return new KnightGroupMyClubInfo[size];
        }
    };
}
