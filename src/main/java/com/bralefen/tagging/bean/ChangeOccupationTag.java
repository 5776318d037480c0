/*
 * Carries a new occupation label with a type, TYPE_ME (1) or TYPE_OTHER (0).
 * SetOccupationTagActivity posts one with TYPE_ME on the event bus after a successful save.
 * Parcelling writes type then occupationLabel, and the Parcel constructor reads them back in that
 * order.
 */
package com.bralefen.tagging.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeOccupationTag implements Parcelable {

    public static int TYPE_ME = 1;

    //别人版
    public static int TYPE_OTHER = 0;

    public int type;

    public String occupationLabel;

    public ChangeOccupationTag(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.occupationLabel);
    }

    protected ChangeOccupationTag(Parcel in) {
        this.type = in.readInt();
        this.occupationLabel = in.readString();
    }

    public static final Creator<ChangeOccupationTag> CREATOR = new Creator<ChangeOccupationTag>() {
        @Override
        public ChangeOccupationTag createFromParcel(Parcel source) {
            return new ChangeOccupationTag(source);
        }

        @Override
        public ChangeOccupationTag[] newArray(int size) {
            return new ChangeOccupationTag[size];
        }
    };
}
