/*
 * Holds a sync string, a version and a live id, and carries them across a Parcel by writing and
 * reading them in one fixed order. isNew is not written to the Parcel, so a copy rebuilt by
 * CREATOR always has it false.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityIconBean implements Parcelable {

    public String sync;
    public long version;
    public long liveid;
    public boolean isNew;


    public ActivityIconBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sync);
        dest.writeLong(this.version);
        dest.writeLong(this.liveid);
    }

    /**
     * Reads sync, version and liveid in the order writeToParcel wrote them; Parcel data has no
     * field names, so reordering either side misreads every later field.
     */
    protected ActivityIconBean(Parcel in) {
        this.sync = in.readString();
        this.version = in.readLong();
        this.liveid = in.readLong();
    }

    public static final Parcelable.Creator<ActivityIconBean> CREATOR = new Parcelable.Creator<ActivityIconBean>() {
        @Override
        public ActivityIconBean createFromParcel(Parcel source) {
            return new ActivityIconBean(source);
        }

        @Override
        public ActivityIconBean[] newArray(int size) {
            return new ActivityIconBean[size];
        }
    };
}
