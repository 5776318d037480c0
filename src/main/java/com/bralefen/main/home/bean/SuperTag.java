/*
 * A tag with url, name, tagname and banner strings. It exposes one shared catch-all entry through
 * ALL_TAG and getAllTag, and isSchool checks for the school tag by name.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperTag implements Parcelable {

    private static final String ALL_TAGNAME = "tag_all";
    private static final String ALL_NAME = "更多";
    private static final String ALL_URL = "";
    public static final String PROOM_NAME = "快呀台";
    public static final String SCHOOL_NAME = "校园";
    /**
     * Created once when the class loads and not final, so getAllTag returns this same instance
     * every time and any change to its fields is seen by every caller; its banner stays null.
     */
    public static SuperTag ALL_TAG = new SuperTag(ALL_URL, ALL_NAME, ALL_TAGNAME);

    public static SuperTag getAllTag() {
        return ALL_TAG;
    }

    public SuperTag() {
    }
    public SuperTag(String url, String name, String tagname) {
        this.url = url;
        this.name = name;
        this.tagname = tagname;
    }
    /**
     * Calls equals on the constant, so a null name gives false instead of throwing.
     */
    public boolean isSchool() {
        return SCHOOL_NAME.equals(name);
    }
    public String url;

    public String name;

    public String tagname;

    public String banner;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.tagname);
        dest.writeString(this.banner);
    }

    protected SuperTag(Parcel in) {
        this.url = in.readString();
        this.name = in.readString();
        this.tagname = in.readString();
        this.banner = in.readString();
    }

    public static final Creator<SuperTag> CREATOR = new Creator<SuperTag>() {
        @Override
        public SuperTag createFromParcel(Parcel source) {
            return new SuperTag(source);
        }

        @Override
        public SuperTag[] newArray(int size) {
            return new SuperTag[size];
        }
    };
}
