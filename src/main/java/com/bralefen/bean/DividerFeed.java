/*
 * A feed entry of kind 14 that carries a title and a name, built either from a JSON object or from
 * a Parcel. fromJSON and both parcel constructors fill the same two fields, and writeToParcel and
 * the constructors must keep title before name after the BaseFeed part, or each string lands in
 * the other field.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONObject;

public class DividerFeed extends BaseFeed {

    public String title;
    public String name;

    public DividerFeed() {
        type = 14;
    }

    /**
     * optString returns an empty string, not null, for a missing key, so a feed built here never
     * has a null title or name.
     */
    public static DividerFeed fromJSON(JSONObject feedObject) {
        DividerFeed feed = new DividerFeed();
        feed.title = feedObject.optString("title");
        feed.name = feedObject.optString("name");
        return (feed);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructors read: the BaseFeed part, then title and name.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<DividerFeed> CREATOR = new Parcelable.Creator<DividerFeed>() {
        public DividerFeed createFromParcel(Parcel in) {
            // The type leads the parcel (BaseFeed writes it first).
            return new DividerFeed(in, in.readInt());
        }

        public DividerFeed[] newArray(int size) {
            return new DividerFeed[size];
        }
    };

    protected DividerFeed(Parcel in) {
        super(in);
        title = in.readString();
        name = in.readString();
    }

    /**
     * Used by CREATOR: type is assigned after super(in), so the value the creator already read
     * replaces whatever the BaseFeed constructor set.
     */
    public DividerFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        title = in.readString();
        name = in.readString();
    }
}
