/*
 * Event payload holding an int type plus an optional club info. It is built with the constructor
 * and a chained setter, and written to a Parcel as the int followed by the club object.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class FansGroupEventBean implements Parcelable {

    public int type;
    public ClubInfo mClubInfo;


    public FansGroupEventBean(int type) {
        this.type = type;
    }

    /**
     * Returns this, so a caller can write new FansGroupEventBean(type).setClubInfo(info) in one
     * expression.
     */
    public FansGroupEventBean setClubInfo(ClubInfo mClubInfo) {
        this.mClubInfo = mClubInfo;
        return this;
    }



    /**
     * type is read before mClubInfo to mirror writeToParcel.
     */
    protected FansGroupEventBean(Parcel in) {
        type = in.readInt();
        mClubInfo = in.readParcelable(ClubInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(mClubInfo, flags);
    }

    public static final Creator<FansGroupEventBean> CREATOR = new Creator<FansGroupEventBean>() {
        @Override
        public FansGroupEventBean createFromParcel(Parcel in) {
            return new FansGroupEventBean(in);
        }

        @Override
        public FansGroupEventBean[] newArray(int size) {
            return new FansGroupEventBean[size];
        }
    };
}
