/*
 * Keeps a feed item of any given type number with only the BaseFeed state and no content of its
 * own.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UnKnwonFeed extends BaseFeed implements Parcelable {

    /**
     * The json argument is not read; only the type number is stored, so the result carries no
     * content.
     */
    public static UnKnwonFeed fromJSON(JSONObject json, int type) {
        UnKnwonFeed unKnwonFeed = new UnKnwonFeed() ;
        unKnwonFeed.type = type;
        return unKnwonFeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public UnKnwonFeed() {
    }

    protected UnKnwonFeed(Parcel in,int type) {
        super(in);
        this.type = type;
    }

    public static final Parcelable.Creator<UnKnwonFeed> CREATOR = new Parcelable.Creator<UnKnwonFeed>() {
        @Override
        public UnKnwonFeed createFromParcel(Parcel source) {
            // The type int leads the parcel; the constructor reads the BaseFeed part and then
            // overwrites type with it.
            return new UnKnwonFeed(source,source.readInt());
        }

        @Override
        public UnKnwonFeed[] newArray(int size) {
            return new UnKnwonFeed[size];
        }
    };
}
