/*
 * Holds a tag's name and title with no setters. In this class, only the parcel constructor fills
 * them; the no-argument constructor leaves both null.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One interest tag offered when a new user completes the profile: name is its key, title the text shown.
 */
public class UserTagBean implements Parcelable {
    private String name;
    private String title;

    public UserTagBean() {
    }

    /**
     * Name is read before title, matching the order writeToParcel uses; swapping either side would
     * exchange the two values.
     */
    protected UserTagBean(Parcel in) {
        name = in.readString();
        title = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserTagBean> CREATOR = new Parcelable.Creator<UserTagBean>() {
        @Override
        public UserTagBean createFromParcel(Parcel source) {
            return new UserTagBean(source);
        }

        @Override
        public UserTagBean[] newArray(int size) {
            return new UserTagBean[size];
        }
    };
}
