/*
 * Carries an int type and an optional ClubInfo as one Parcelable. It has no no-argument
 * constructor, so callers build it with a type and then chain setClubInfo, which returns the same
 * instance. The type is parceled before the ClubInfo, and the Parcel constructor reads them in
 * that order.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.fansgroup.beanv2.ClubInfo;

public class FansGroupEventBean implements Parcelable {

    public int type;

    public ClubInfo mClubInfo;

    public FansGroupEventBean(int type) {
        this.type = type;
    }

    /**
     * Returns this, so new FansGroupEventBean(type).setClubInfo(info) builds and fills the event
     * in one expression.
     */
    public FansGroupEventBean setClubInfo(ClubInfo clubInfo) {
        this.mClubInfo = clubInfo;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.mClubInfo, flags);
    }

    protected FansGroupEventBean(Parcel in) {
        this.type = in.readInt();
        this.mClubInfo = in.readParcelable(ClubInfo.class.getClassLoader());
    }

    public static final Creator<FansGroupEventBean> CREATOR = new Creator<FansGroupEventBean>() {
        @Override
        public FansGroupEventBean createFromParcel(Parcel source) {
            return new FansGroupEventBean(source);
        }

        @Override
        public FansGroupEventBean[] newArray(int size) {
            return new FansGroupEventBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
