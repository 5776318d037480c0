/*
 * Extends AuchorBean with age, coordinates, live id and latest-feed text for a nearby user, and
 * supplies a fallback chain for the feed line. Its Parcel form appends these fields after whatever
 * AuchorBean writes.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.PreferenceManager;

public class NearbyPersonItemBean extends AuchorBean {
    public int age;
    public double lng;
    public double lat;
    public String liveid;
    public String latestfeed;

    /**
     * Returns the first non-empty value among latestfeed, getVerifiedDes and PreferenceManager's
     * default description. TextUtils.isEmpty treats null and empty alike, so a null or empty
     * latestfeed falls through to the next source.
     */
    public String getLatestfeed() {
        if (!TextUtils.isEmpty(latestfeed))
            return latestfeed;
        String verifiedDes = getVerifiedDes();
        if (!TextUtils.isEmpty(verifiedDes))
            return verifiedDes;
        return PreferenceManager.getDefaultVerifiedDesc();
    }

    public NearbyPersonItemBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as lng, lat, liveid, age, latestfeed rather than in declaration order; after
        // super(in), the Parcel constructor reads this exact sequence.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeString(this.liveid);
        dest.writeInt(this.age);
        dest.writeString(latestfeed);
    }

    protected NearbyPersonItemBean(Parcel in) {
        super(in);
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.liveid = in.readString();
        this.age = in.readInt();
        this.latestfeed = in.readString();
    }

    public static final Parcelable.Creator<NearbyPersonItemBean> CREATOR = new Parcelable.Creator<NearbyPersonItemBean>() {
        @Override
        public NearbyPersonItemBean createFromParcel(Parcel source) {
            return new NearbyPersonItemBean(source);
        }

        @Override
        public NearbyPersonItemBean[] newArray(int size) {
            return new NearbyPersonItemBean[size];
        }
    };
}
