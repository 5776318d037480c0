/*
 * Describes one video file by id, path, names, size, MIME type and duration, the duration both as
 * a number and as display text, and lets it travel in a Parcel. writeToParcel and the Parcel
 * constructor handle all eight fields in the same order, alternating long and string values, so
 * each side must change together with the other.
 */
package com.dalvalor.info;

import android.os.Parcel;
import android.os.Parcelable;

public class ToffeeLocalVideo implements Parcelable {
    public long id;
    public String path;
    public String displayName;
    public String title;
    public long size;
    public String mimeType;
    public long duration;
    public String durationStr;

    @Override
    public String toString() {
        return "LocalVideo{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", displayName='" + displayName + '\'' +
                ", title='" + title + '\'' +
                ", size=" + size +
                ", mimeType='" + mimeType + '\'' +
                ", duration=" + duration +
                ", durationStr='" + durationStr + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel rebuilds instances through this field; it must be public, static and named CREATOR to
     * be found by readParcelable and Intent extras.
     */
    public static final Creator<ToffeeLocalVideo> CREATOR = new Creator<ToffeeLocalVideo>() {
        @Override
        public ToffeeLocalVideo createFromParcel(Parcel source) {
            return new ToffeeLocalVideo(source);
        }

        @Override
        public ToffeeLocalVideo[] newArray(int size) {
            return new ToffeeLocalVideo[size];
        }
    };

    public ToffeeLocalVideo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeString(this.displayName);
        dest.writeString(this.title);
        dest.writeLong(this.size);
        dest.writeString(this.mimeType);
        dest.writeLong(this.duration);
        dest.writeString(this.durationStr);
    }

    /**
     * Must read the same types in the same order as writeToParcel; reading a long where a string
     * was written shifts every later field.
     */
    protected ToffeeLocalVideo(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
        this.displayName = in.readString();
        this.title = in.readString();
        this.size = in.readLong();
        this.mimeType = in.readString();
        this.duration = in.readLong();
        this.durationStr = in.readString();
    }
}
