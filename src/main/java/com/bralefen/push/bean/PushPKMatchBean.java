/*
 * Holds a PK match push that pairs this host's live id and stream id with the opponent's. parse
 * reads each key after the base class, defaulting to an empty string, 0 or false. The parcel
 * carries the same fields in one fixed order after the base part.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushPKMatchBean extends BasePushMessage {
    public String sync;
    public int version;//版本号
    public String author;//主播id
    public String liveid;//直播id
    public String sn;//自己推流id
    public String match_user;//对方主播id
    public String match_liveid;//对方liveid
    public String match_sn;//对方推流id
    public String inviteid;
    /**
     * Read with optBoolean, so an absent or non-boolean value gives false. It is parcelled as a
     * single byte.
     */
    public boolean ismaster;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        sync = object.optString("sync");
        version = object.optInt("version");
        author = object.optString("author");
        liveid = object.optString("liveid");
        sn = object.optString("sn");
        match_liveid = object.optString("match_liveid");
        match_user = object.optString("match_user");
        match_sn = object.optString("match_sn");
        inviteid = object.optString("inviteid");
        ismaster = object.optBoolean("ismaster");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.sync);
        dest.writeInt(this.version);
        dest.writeString(this.author);
        dest.writeString(this.liveid);
        dest.writeString(this.sn);
        // The parcel order puts match_user before match_liveid, unlike the order parse reads them.
        // The constructor follows this parcel order, and that is the order that must stay in step.
        dest.writeString(this.match_user);
        dest.writeString(this.match_liveid);
        dest.writeString(this.match_sn);
        dest.writeString(this.inviteid);
        dest.writeByte(this.ismaster ? (byte) 1 : (byte) 0);
    }

    public PushPKMatchBean() {
    }

    protected PushPKMatchBean(Parcel in) {
        super(in);
        this.sync = in.readString();
        this.version = in.readInt();
        this.author = in.readString();
        this.liveid = in.readString();
        this.sn = in.readString();
        this.match_user = in.readString();
        this.match_liveid = in.readString();
        this.match_sn = in.readString();
        this.inviteid = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that was written.
        this.ismaster = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushPKMatchBean> CREATOR = new Parcelable.Creator<PushPKMatchBean>() {
        @Override
        public PushPKMatchBean createFromParcel(Parcel source) {
            return new PushPKMatchBean(source);
        }

        @Override
        public PushPKMatchBean[] newArray(int size) {
            return new PushPKMatchBean[size];
        }
    };
}
