/*
 * A small Parcelable message that pairs an int type with a publication id. It can be created only
 * from both values or from a Parcel, since it has no no-argument constructor.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PubEvent implements Parcelable {
    public static final int TYPE_HOT_FEED = 1;

    public int type = TYPE_HOT_FEED;

    public String pubId;

    @Override
    public int describeContents() { return 0; }

    public PubEvent(int type, String pubId) {
        this.type = type;
        this.pubId = pubId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written before pubId, and the Parcel constructor reads them back in that order.
        dest.writeInt(this.type);
        dest.writeString(this.pubId);
    }

    protected PubEvent(Parcel in) {
        this.type = in.readInt();
        this.pubId = in.readString();
    }

    public static final Creator<PubEvent> CREATOR = new Creator<PubEvent>() {
        @Override
        public PubEvent createFromParcel(Parcel source) {
            return new PubEvent(source);
        }

        @Override
        public PubEvent[] newArray(int size) {
            return new PubEvent[size];
        }
    };
}
