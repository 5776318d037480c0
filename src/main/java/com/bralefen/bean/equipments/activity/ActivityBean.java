/*
 * Bundles twelve optional worn pieces, each in a plain and a voice-room variant, into one
 * Parcelable. Each piece is written as a nested parcelable in a fixed order, and the parcel
 * constructor reads them back in that order. A null piece is written as a null marker and read
 * back as null.
 */
package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a user has put on, each piece twice: the plain one and the *_voice one used in party
 * (voice) rooms.
 */
public class ActivityBean implements Parcelable {

    public ActivityItemBean mounts;
    public ActivityItemBean mounts_voice;
    public ActivityItemBean medal;
    public ActivityItemBean medal_voice;
    public ActivityItemBean border;
    public ActivityItemBean border_voice;
    public ActivityItemBean chatbg;
    public ActivityItemBean chatbg_voice;
    public ActivityItemBean minicard;
    public ActivityItemBean minicard_voice;
    public TitleCardBean title;
    public TitleCardBean title_voice;

    public ActivityBean() {
    }

    protected ActivityBean(Parcel in) {
        // One loader serves all twelve reads, including title and title_voice, whose class
        // TitleCardBean extends ActivityItemBean. readParcelable uses the class name recorded by
        // writeParcelable to pick each creator.
        ClassLoader loader = ActivityItemBean.class.getClassLoader();
        mounts = in.readParcelable(loader);
        mounts_voice = in.readParcelable(loader);
        medal = in.readParcelable(loader);
        medal_voice = in.readParcelable(loader);
        border = in.readParcelable(loader);
        border_voice = in.readParcelable(loader);
        chatbg = in.readParcelable(loader);
        chatbg_voice = in.readParcelable(loader);
        minicard = in.readParcelable(loader);
        minicard_voice = in.readParcelable(loader);
        // writeParcelable recorded the concrete class, so these two read back as TitleCardBean,
        // matching the field type.
        title = in.readParcelable(loader);
        title_voice = in.readParcelable(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each call records the piece's class and its data, and passes flags through. The sequence
        // must stay exactly as the constructor reads it.
        dest.writeParcelable(mounts, flags);
        dest.writeParcelable(mounts_voice, flags);
        dest.writeParcelable(medal, flags);
        dest.writeParcelable(medal_voice, flags);
        dest.writeParcelable(border, flags);
        dest.writeParcelable(border_voice, flags);
        dest.writeParcelable(chatbg, flags);
        dest.writeParcelable(chatbg_voice, flags);
        dest.writeParcelable(minicard, flags);
        dest.writeParcelable(minicard_voice, flags);
        dest.writeParcelable(title, flags);
        dest.writeParcelable(title_voice, flags);
    }

    public static final Parcelable.Creator<ActivityBean> CREATOR = new Parcelable.Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel source) {
            return new ActivityBean(source);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };
}
