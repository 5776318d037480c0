/*
 * Carries a single int event type, set at construction or restored from a Parcel.
 */
package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TabEvent implements Parcelable {
    /**
     * Both constructors overwrite this initializer, so 0 is never the value a caller sees unless
     * it is passed in.
     */
    public int eventType = 0;

    public TabEvent(int eventType) {
        this.eventType = eventType;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value in the Parcel; the Parcel constructor reads it back with readInt.
        dest.writeInt(this.eventType);
    }

    protected TabEvent(Parcel in) {
        this.eventType = in.readInt();
    }

    public static final Creator<TabEvent> CREATOR = new Creator<TabEvent>() {
        @Override
        public TabEvent createFromParcel(Parcel source) {
            return new TabEvent(source);
        }

        @Override
        public TabEvent[] newArray(int size) {
            return new TabEvent[size];
        }
    };
}
