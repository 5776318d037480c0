/*
 * Holds a feed entry of type 8 that groups replays: an owner uid, a count, a publish time and an
 * author. It is built either from JSON through fromJSON or from a Parcel through CREATOR, which
 * reads the leading type int and passes it to the two-argument constructor. writeToParcel and both
 * Parcel constructors must keep the same field order after the BaseFeed part.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class ReplayCollectionInfo extends BaseFeed implements Parcelable{
    public String uid;
    public int count;
    public String publishtime;
    public AuchorBean author;

    public ReplayCollectionInfo() {
        type = 8;
    }

    /**
     * Returns null for a null object; missing keys fall back to the optString and optInt defaults,
     * so a partial object still yields an instance.
     */
    public static ReplayCollectionInfo fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ReplayCollectionInfo info = new ReplayCollectionInfo();
        info.uid = jsonObject.optString("uid");
        info.count = jsonObject.optInt("count");
        info.publishtime = jsonObject.optString("publishtime");
        try {
            // The author object is taken as its JSON text and mapped by JSONUtils; any exception
            // is swallowed, which leaves author null while the other fields stay set.
            info.author = JSONUtils.fromJson(AuchorBean.class,jsonObject.optString("author"));
        } catch (Exception e) {

        }
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order uid, count, publishtime, author must match the reads in both Parcel
        // constructors.
        dest.writeString(this.uid);
        dest.writeInt(this.count);
        dest.writeString(this.publishtime);
        dest.writeParcelable(this.author, flags);
    }

    public ReplayCollectionInfo(Parcel in, int type) {
        super(in);
        this.type = type;
        this.uid = in.readString();
        this.count = in.readInt();
        this.publishtime = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    /**
     * Reads a parcel whose leading type int was already consumed; the type stays the default.
     */
    protected ReplayCollectionInfo(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.count = in.readInt();
        this.publishtime = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<ReplayCollectionInfo> CREATOR = new Creator<ReplayCollectionInfo>() {
        @Override
        public ReplayCollectionInfo createFromParcel(Parcel source) {
            // The type leads the parcel (BaseFeed writes it first).
            return new ReplayCollectionInfo(source, source.readInt());
        }

        @Override
        public ReplayCollectionInfo[] newArray(int size) {
            return new ReplayCollectionInfo[size];
        }
    };
}
