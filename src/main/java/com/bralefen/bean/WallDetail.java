/*
 * Carries one wall image entry with its cover level, cover level label and audit status. It moves
 * between Android components as a Parcel, and the CREATOR below rebuilds it through the Parcel
 * constructor.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WallDetail implements Parcelable {
    public String img;
    public String coverLevelLabel;
    public int coverLevel;
    public int auditStatus;

    public WallDetail(String img) {
        this.img = img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.img);
        dest.writeString(this.coverLevelLabel);
        dest.writeInt(this.coverLevel);
        dest.writeInt(this.auditStatus);
    }

    /**
     * Reads two strings and then two ints, in the same order writeToParcel writes them. Changing
     * the order on either side alone shifts every later value.
     */
    protected WallDetail(Parcel in) {
        this.img = in.readString();
        this.coverLevelLabel = in.readString();
        this.coverLevel = in.readInt();
        this.auditStatus = in.readInt();
    }

    public static final Parcelable.Creator<WallDetail> CREATOR = new Parcelable.Creator<WallDetail>() {
        @Override
        public WallDetail createFromParcel(Parcel source) {
            return new WallDetail(source);
        }

        @Override
        public WallDetail[] newArray(int size) {
            return new WallDetail[size];
        }
    };
}
