package com.bralefen.live.quit.caption;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the end-of-live captions: the picture of its title and its lines, shown one under
 * the other as the captions scroll.
 */
public class CaptionGroup implements Parcelable {

    public String titleImg;
    public List<String> items = new ArrayList<>();

    public CaptionGroup() {
    }

    protected CaptionGroup(Parcel in) {
        titleImg = in.readString();
        items = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleImg);
        dest.writeStringList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionGroup> CREATOR = new Creator<CaptionGroup>() {
        @Override
        public CaptionGroup createFromParcel(Parcel in) {
            return new CaptionGroup(in);
        }

        @Override
        public CaptionGroup[] newArray(int size) {
            return new CaptionGroup[size];
        }
    };
}
