/*
 * Carries an id, a url and a path string for a download entry across a Parcel, in one fixed order.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LashouPngDownloadBean implements Parcelable {

    public String id;
    public String url;
    public String path;

    public LashouPngDownloadBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.path);
    }

    /**
     * Must read id, url and path in the order writeToParcel writes them; a reordered read would
     * silently swap values, since Parcel data has no field names.
     */
    protected LashouPngDownloadBean(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.path = in.readString();
    }

    public static final Parcelable.Creator<LashouPngDownloadBean> CREATOR = new Parcelable.Creator<LashouPngDownloadBean>() {
        @Override
        public LashouPngDownloadBean createFromParcel(Parcel source) {
            return new LashouPngDownloadBean(source);
        }

        @Override
        public LashouPngDownloadBean[] newArray(int size) {
            return new LashouPngDownloadBean[size];
        }
    };
}
