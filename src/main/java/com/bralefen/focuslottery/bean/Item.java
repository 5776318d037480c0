/*
 * One order record that holds every scalar field as a string, plus a nested author bean.
 * writeToParcel and the Parcel constructor must list the fields in the same order, because a
 * parcel stores no field names. A new field has to be added at the same position in both, or every
 * later field is read into the wrong slot.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class Item implements Parcelable {
    public String order_id;
    public String customer_id;
    public String author_id;
    public String user_skill_id;
    public String service_count;
    public String service_time;
    public String unit_fee;
    public String unit_name;
    public String note;
    public String create_time;
    public String stars;
    public String skill_image;
    public String skill_type;
    public String status;
    public AuchorBean user_info;

    public Item() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_id);
        dest.writeString(this.customer_id);
        dest.writeString(this.author_id);
        dest.writeString(this.user_skill_id);
        dest.writeString(this.service_count);
        dest.writeString(this.service_time);
        dest.writeString(this.unit_fee);
        dest.writeString(this.unit_name);
        dest.writeString(this.note);
        dest.writeString(this.create_time);
        dest.writeString(this.stars);
        dest.writeString(this.skill_image);
        dest.writeString(this.skill_type);
        dest.writeString(this.status);
        // The nested bean is written together with its class name, which readParcelable needs to
        // find its creator.
        dest.writeParcelable(this.user_info, flags);
    }

    protected Item(Parcel in) {
        this.order_id = in.readString();
        this.customer_id = in.readString();
        this.author_id = in.readString();
        this.user_skill_id = in.readString();
        this.service_count = in.readString();
        this.service_time = in.readString();
        this.unit_fee = in.readString();
        this.unit_name = in.readString();
        this.note = in.readString();
        this.create_time = in.readString();
        this.stars = in.readString();
        this.skill_image = in.readString();
        this.skill_type = in.readString();
        this.status = in.readString();
        // The class loader of AuchorBean is passed so the framework can load that class when it
        // rebuilds the nested bean. A null user_info written earlier reads back as null.
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
