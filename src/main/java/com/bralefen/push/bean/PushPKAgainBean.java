/*
 * Holds a push asking for another PK round, carrying the host id, live id, link id and guest id as
 * strings. parse reads them after the base class. The parcel constructor reads them back in the
 * order writeToParcel writes them.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushPKAgainBean extends BasePushMessage {
    public String author;
    public String liveid;
    public String linkid;
    public String guest;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        // Missing keys become empty strings through optString.
        author = object.optString("author");//主播id
        liveid = object.optString("liveid");//直播id
        linkid = object.optString("linkid");
        guest = object.optString("guest");//嘉宾id

    }

    @Override
    public String toString() {
        return "PushPKAgainBean{" +
                "author='" + author + '\'' +
                ", liveid='" + liveid + '\'' +
                ", linkid='" + linkid + '\'' +
                ", guest='" + guest + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // These four strings follow the base part, and the parcel constructor must read them in
        // this order.
        dest.writeString(this.author);
        dest.writeString(this.liveid);
        dest.writeString(this.linkid);
        dest.writeString(this.guest);
    }

    public PushPKAgainBean() {
    }

    protected PushPKAgainBean(Parcel in) {
        super(in);
        this.author = in.readString();
        this.liveid = in.readString();
        this.linkid = in.readString();
        this.guest = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushPKAgainBean> CREATOR = new Parcelable.Creator<PushPKAgainBean>() {
        @Override
        public PushPKAgainBean createFromParcel(Parcel source) {
            return new PushPKAgainBean(source);
        }

        @Override
        public PushPKAgainBean[] newArray(int size) {
            return new PushPKAgainBean[size];
        }
    };
}
