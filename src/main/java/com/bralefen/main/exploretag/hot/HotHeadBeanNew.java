package com.bralefen.main.exploretag.hot;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.FocusData;

/** The first page of the hot tab (the head of its list); kept in the saved state of the page. */
public class HotHeadBeanNew implements Parcelable {

    public FocusData focusData;

    public HotHeadBeanNew(FocusData focusData) {
        this.focusData = focusData;
    }

    protected HotHeadBeanNew(Parcel in) {
        focusData = in.readParcelable(FocusData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(focusData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HotHeadBeanNew> CREATOR = new Creator<HotHeadBeanNew>() {
        @Override
        public HotHeadBeanNew createFromParcel(Parcel in) {
            return new HotHeadBeanNew(in);
        }

        @Override
        public HotHeadBeanNew[] newArray(int size) {
            return new HotHeadBeanNew[size];
        }
    };
}
