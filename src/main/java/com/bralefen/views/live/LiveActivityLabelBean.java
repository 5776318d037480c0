/*
 * Holds one activity label's image and url strings, and writes and reads them through a Parcel so
 * the label can be passed between Android components.
 */
package com.bralefen.views.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveActivityLabelBean implements Parcelable {

    public String image;
    public String url;

    public LiveActivityLabelBean() {
    }

    @Override
    public String toString() {
        return "LiveActivityLabelBean{" +
                "image='" + image + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below.
        dest.writeString(this.image);
        dest.writeString(this.url);
    }

    protected LiveActivityLabelBean(Parcel in) {
        this.image = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    /**
     * Parcel reading looks up this static field to rebuild labels and arrays of labels.
     */
    public static final Parcelable.Creator<LiveActivityLabelBean> CREATOR = new Parcelable.Creator<LiveActivityLabelBean>() {
        @Override
        public LiveActivityLabelBean createFromParcel(Parcel source) {
            return new LiveActivityLabelBean(source);
        }

        @Override
        public LiveActivityLabelBean[] newArray(int size) {
            return new LiveActivityLabelBean[size];
        }
    };
}
