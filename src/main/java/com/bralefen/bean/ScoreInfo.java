/*
 * Pairs an int type with an icon string and carries the pair through a Parcel as the int followed
 * by the string.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreInfo implements Parcelable {
    public int type;
    public String icon;

    public ScoreInfo() {
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScoreInfo{");
        sb.append("type=").append(type);
        sb.append(", icon='").append(icon).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Builds a filled instance directly; the no-argument constructor leaves type at 0 and icon
     * null.
     */
    public ScoreInfo(int type, String icon) {
        this.type = type;
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.icon);
    }

    /**
     * Reads type and then icon, the order writeToParcel uses.
     */
    protected ScoreInfo(Parcel in) {
        this.type = in.readInt();
        this.icon = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; the platform uses it to rebuild ScoreInfo objects
     * and arrays from a Parcel.
     */
    public static final Creator<ScoreInfo> CREATOR = new Creator<ScoreInfo>() {
        @Override
        public ScoreInfo createFromParcel(Parcel source) {
            return new ScoreInfo(source);
        }

        @Override
        public ScoreInfo[] newArray(int size) {
            return new ScoreInfo[size];
        }
    };
}
