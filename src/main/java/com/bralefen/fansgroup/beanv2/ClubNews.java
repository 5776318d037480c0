/*
 * Holds a piece of news text together with the author's user info, and moves both between Android
 * components as one Parcelable.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class ClubNews implements Parcelable{
    public String  text;
    public AuchorBean user_info;

    public ClubNews() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeParcelable(this.user_info, flags);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, text first. A null user_info written
     * by writeParcelable comes back as null.
     */
    protected ClubNews(Parcel in) {
        this.text = in.readString();
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<ClubNews> CREATOR = new Creator<ClubNews>() {
        @Override
        public ClubNews createFromParcel(Parcel source) {
            return new ClubNews(source);
        }

        @Override
        public ClubNews[] newArray(int size) {
            return new ClubNews[size];
        }
    };
}
