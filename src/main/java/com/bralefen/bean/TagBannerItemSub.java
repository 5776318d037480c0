/*
 * Holds one sub-entry of a tag banner as four strings, built by fromJson or restored from a
 * Parcel. TagBannerItem.fromJson calls fromJson for each object in its "sub" array, and
 * TagBannerItem's Parcel code uses the CREATOR here to write and rebuild its sub list.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TagBannerItemSub implements Parcelable {
    public String card_name;
    public String exist;
    public String name ;
    public String rank_name;


    /**
     * Always returns a new object; each key missing from t becomes an empty string through
     * optString, so the fields set here are never null. A null t throws NullPointerException.
     */
    public static TagBannerItemSub fromJson(JSONObject t) {
        TagBannerItemSub item = new TagBannerItemSub();

        item.card_name= t.optString("card_name");
        item.exist =  t.optString("exist");
        item.name = t.optString("name");
        item.rank_name = t.optString("rank_name");

        return item;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TagBannerItemSub{");
        sb.append("card_name='").append(card_name).append('\'');
        sb.append(", exist='").append(exist).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", rank_name='").append(rank_name).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.card_name);
        dest.writeString(this.exist);
        dest.writeString(this.name);
        dest.writeString(this.rank_name);
    }

    public TagBannerItemSub() {
    }

    /**
     * Reads the four strings in the write order card_name, exist, name, rank_name.
     */
    protected TagBannerItemSub(Parcel in) {
        this.card_name = in.readString();
        this.exist = in.readString();
        this.name = in.readString();
        this.rank_name = in.readString();
    }

    public static final Creator<TagBannerItemSub> CREATOR = new Creator<TagBannerItemSub>() {
        @Override
        public TagBannerItemSub createFromParcel(Parcel source) {
            return new TagBannerItemSub(source);
        }

        @Override
        public TagBannerItemSub[] newArray(int size) {
            return new TagBannerItemSub[size];
        }
    };
}
