/*
 * Holds seven public string fields and round-trips them through a Parcel with no superclass part.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Effect implements Parcelable {
    public String id;
    public String name;
    public String icon_active;
    public String icon_inactive;
    public String color;
    /**
     * active is kept as a String, not a boolean, and is parcelled with writeString like the other
     * fields.
     */
    public String active;
    public String image;
    public Effect() {
    }

    /**
     * The wire order is id, name, icon_active, icon_inactive, color, active, image. The Parcel
     * constructor reads in that order, and any mismatch would shift every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon_active);
        dest.writeString(this.icon_inactive);
        dest.writeString(this.color);
        dest.writeString(this.active);
        dest.writeString(this.image);
    }

    /**
     * Fields that were null stay null after the round trip, because writeString and readString
     * carry null.
     */
    protected Effect(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon_active = in.readString();
        this.icon_inactive = in.readString();
        this.color = in.readString();
        this.active = in.readString();
        this.image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Effect> CREATOR = new Parcelable.Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel source) {
            return new Effect(source);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}
