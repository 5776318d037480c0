/*
 * Holds a tag banner entry with display fields and an optional list of sub-entries, built from a
 * JSONObject or carried through a Parcel. fromJson reads the simple fields with opt getters, then
 * parses the "sub" array into TagBannerItemSub objects and also keeps the raw array text in
 * subJsonString. The Parcel methods use the field order given at writeToParcel, which differs from
 * the declaration order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagBannerItem implements Parcelable {
	public String scheme;
    public String card_name;
    public String name;
    public String url;
    public Boolean isHot;
    public int id;
    public List<TagBannerItemSub> sub;
    public String subJsonString;


    /**
     * Missing string keys become empty strings, and a missing isHot or id becomes false or 0,
     * following JSONObject's opt rules.
     */
    public static TagBannerItem fromJson(JSONObject t) {
        TagBannerItem item = new TagBannerItem();

        item.scheme = t.optString("scheme");
        item.card_name = t.optString("card_name");
        item.name = t.optString("name");
        item.url = t.optString("url");
        item.isHot = t.optBoolean("isHot");
        item.id = t.optInt("id");

        try {
            // getJSONArray throws when "sub" is absent or not an array; the catch below then
            // leaves sub and subJsonString null while the other fields stay set.
            JSONArray childArray = t.getJSONArray("sub");
            // An empty array also leaves sub null rather than an empty list, so callers see the
            // same null for no sub-entries and for no key.
            if (childArray != null && childArray.length() > 0) {
                item.sub = new ArrayList<TagBannerItemSub>();
                item.subJsonString = childArray.toString();
                for (int i = 0; i < childArray.length(); i++) {
                    JSONObject subJsonObject = (JSONObject) childArray.get(i);
                    TagBannerItemSub sub = TagBannerItemSub.fromJson(subJsonObject);
                    if (sub != null) {
                        item.sub.add(sub);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TagBannerItem{");
        sb.append("name='").append(name).append('\'');
        sb.append("url='").append(url).append('\'');
        sb.append("isHot='").append(isHot).append('\'');
        sb.append("id='").append(id).append('\'');
        sb.append(", scheme='").append(scheme).append('\'');
        sb.append(", card_name='").append(card_name).append('\'');
        sb.append(", sub=").append(sub);
        sb.append("',subJsonString=").append(subJsonString);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is name, scheme, card_name, sub, subJsonString, url, isHot, id. The constructor
     * reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.scheme);
        dest.writeString(this.card_name);
        dest.writeTypedList(this.sub);
        dest.writeString(this.subJsonString);
        dest.writeString(this.url);
        // writeValue is used because isHot is a Boolean object that can be null; it stores a type
        // tag so that readValue below returns null, true or false.
        dest.writeValue(this.isHot);
        dest.writeInt(this.id);
    }

    public TagBannerItem() {
    }

    protected TagBannerItem(Parcel in) {
        this.name = in.readString();
        this.scheme = in.readString();
        this.card_name = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a null sub
        // survives the round trip.
        this.sub = in.createTypedArrayList(TagBannerItemSub.CREATOR);
        this.subJsonString = in.readString();
        this.url = in.readString();
        this.isHot = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.id = in.readInt();
    }

    public static final Creator<TagBannerItem> CREATOR = new Creator<TagBannerItem>() {
        @Override
        public TagBannerItem createFromParcel(Parcel source) {
            return new TagBannerItem(source);
        }

        @Override
        public TagBannerItem[] newArray(int size) {
            return new TagBannerItem[size];
        }
    };
}
