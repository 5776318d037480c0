/*
 * Empty Parcelable with no fields: writeToParcel writes nothing, the parcel constructor reads
 * nothing, and CREATOR builds fresh instances and arrays, so only its type survives a round trip.
 */
package com.bralefen.main.message.chatlist;

import android.os.Parcel;
import android.os.Parcelable;

public class DraftBean implements Parcelable {
    public DraftBean() {
    }

    protected DraftBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DraftBean> CREATOR = new Creator<DraftBean>() {
        @Override
        public DraftBean createFromParcel(Parcel in) {
            return new DraftBean(in);
        }

        @Override
        public DraftBean[] newArray(int size) {
            return new DraftBean[size];
        }
    };
}
