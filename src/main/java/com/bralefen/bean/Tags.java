/*
 * Holds four lists of user tag strings and carries them through a Parcel as four string lists in
 * the order live, makings, occupation, selectedLabels.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description:用户标签
 */
public class Tags implements Parcelable {
    public List<String> live; //用户直播标签
    /**
     * The annotation makes Gson fill makings from the JSON key "impressions" instead of the field
     * name.
     */
    @SerializedName("impressions")
    public List<String> makings; //用户印象标签
    public List<String> occupation; //用户职业标签
    public List<String> selectedLabels;

    public Tags() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.live);
        dest.writeStringList(this.makings);
        dest.writeStringList(this.occupation);
        dest.writeStringList(this.selectedLabels);
    }

    /**
     * createStringArrayList restores a list that was written as null as null, so absent tag lists
     * stay absent after the round trip.
     */
    protected Tags(Parcel in) {
        this.live = in.createStringArrayList();
        this.makings = in.createStringArrayList();
        this.occupation = in.createStringArrayList();
        this.selectedLabels = in.createStringArrayList();
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel source) {
            return new Tags(source);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };
}
