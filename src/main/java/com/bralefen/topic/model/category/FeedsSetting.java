/*
 * Display options for one section, read from a JSON "setting" object or carried through a Parcel.
 * Feeds holds one of these, and the section view helpers query it through isGrid and
 * isShowFeedBottomTitle. The other fields are plain values that callers read directly, as the
 * title view does with is_super_tag.
 */
package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class FeedsSetting implements Parcelable {
    /**
     * Named int values; none of them is compared inside this class.
     */
    public static final int SHOW_NOTHING = 0;
    public static final int SHOW_LIVE_CATE = 1;
    public static final int SHOW_FIRST_LABEL = 2;

    /**
     * The show_style value for which isGrid returns true.
     */
    public static final String GRID_SHOW = "section";

    public int labels_show_type;
    public boolean show_more;
    public String icon;
    public boolean is_super_tag;
    public boolean is_wide;
    public String show_style;
    public String show_model;
    public boolean allow_author_duplicate;

    /**
     * A null object gives null, so a section's setting may be absent. Other booleans default to
     * false when their key is missing, but allow_author_duplicate defaults to true. Strings
     * default to "".
     */
    public static FeedsSetting parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        FeedsSetting settings = new FeedsSetting();
        settings.labels_show_type = json.optInt("labels_show_type");
        settings.icon = json.optString("icon");
        settings.is_super_tag = json.optBoolean("is_super_tag");
        settings.is_wide = json.optBoolean("is_wide");
        settings.show_style = json.optString("show_style");
        settings.show_more = json.optBoolean("show_more");
        settings.show_model = json.optString("show_model");
        settings.allow_author_duplicate = json.optBoolean("allow_author_duplicate",true);
        return settings;
    }

    public FeedsSetting() {
    }

    /**
     * Calling equals on the constant keeps a null show_style from throwing and makes it give
     * false.
     */
    public boolean isGrid() {
       return GRID_SHOW.equals(show_style);
    }

    /**
     * True only for exactly "1"; null, "", "0" and any other text such as "01" give false.
     */
    public boolean isShowFeedBottomTitle() {
        if(TextUtils.isEmpty(show_model)){
            return false;
        }
       if(show_model.equals("0")) {
           return false;
       } else if (show_model.equals("1")) {
           return true;
       } else {
           return false;
       }
    }


    @Override
    public String toString() {
        return "FeedsSetting{" +
                "labels_show_type=" + labels_show_type +
                ", show_more=" + show_more +
                ", icon='" + icon + '\'' +
                ", is_super_tag=" + is_super_tag +
                ", is_wide=" + is_wide +
                ", show_style='" + show_style + '\'' +
                ", show_model='" + show_model + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 or 0, and the reader treats any nonzero byte as true.
     * The field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.labels_show_type);
        dest.writeByte(this.show_more ? (byte) 1 : (byte) 0);
        dest.writeString(this.icon);
        dest.writeByte(this.is_super_tag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_wide ? (byte) 1 : (byte) 0);
        dest.writeString(this.show_style);
        dest.writeString(this.show_model);
        dest.writeByte(this.allow_author_duplicate ?(byte)1:(byte)0);
    }

    protected FeedsSetting(Parcel in) {
        this.labels_show_type = in.readInt();
        this.show_more = in.readByte() != 0;
        this.icon = in.readString();
        this.is_super_tag = in.readByte() != 0;
        this.is_wide = in.readByte() != 0;
        this.show_style = in.readString();
        this.show_model = in.readString();
        this.allow_author_duplicate = in.readByte() != 0;
    }

    public static final Creator<FeedsSetting> CREATOR = new Creator<FeedsSetting>() {
        @Override
        public FeedsSetting createFromParcel(Parcel source) {
            return new FeedsSetting(source);
        }

        @Override
        public FeedsSetting[] newArray(int size) {
            return new FeedsSetting[size];
        }
    };
}
